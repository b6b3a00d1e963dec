/*
 * Shows one movie at one cinema with two ways to buy: a list of electronic vouchers and a schedule
 * of showtimes for each day. Both lists are fetched on a pooled background thread and handed back
 * to the UI thread through the handler. setViewData labels three day tabs, reads the movie id and
 * cinema from the arguments and calls getData. getData loads the movie into the MovieView; once
 * its callback supplies the Movie, the cinema's two price fields decide which lists to request.
 * Tapping a row replaces this fragment with the order or seat screen, while pull-down refresh
 * reruns getData and each accepted reply ends the refresh indicator.
 */
package com.jd.plug.movie.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.models.Cinema;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.models.MoviePlan;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.models.Ticket;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.service.UserService;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.UtilStyle;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LoadingView;
import com.jd.plug.movie.widget.MovieView;
import com.jd.plug.movie.widget.MovieView.OnMovieDateListener;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshBase;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshScrollView;

import java.util.Date;
import java.util.List;

/**
 * Registered as the click listener for the three date tabs only; onClick ignores any other id.
 */
public class MovieTicketsFragment extends BaseFragment  implements OnClickListener{

	private MovieView wgt_movie;
	private LoadingView wgt_loading_plan,wgt_loading_ticket;
	/**
	 * Set only by the MovieView callback in getData; getMoviePlan and the row click handlers read
	 * it, so plan requests rely on that callback having delivered a non-null movie first.
	 */
	private Movie movie;
	private Cinema cinema;
	/**
	 * issueType holds the selected day tab as "1", "2" or "3"; it is sent to the plan service and
	 * parsed back into msg.arg1 so that stale replies can be recognised.
	 */
	private String movieId,issueType="1";
	
	private TextView tv_title,tv_date1,tv_date2,tv_date3,tv_line1,tv_line2,tv_line3,tv_cname,tv_caddress;
	private LinearLayout ll_ticketmain,ll_ticket,ll_movieplanmain,ll_movieplan;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	
	@Override
	public int getLayoutId(){
		return R.layout.fragment_movie_tickets;
	}
	
	@Override
	public void initViews(View view) {
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		
		mPullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.mPullToRefreshScrollView);
		// Only pulling down does anything: it reruns getData, which reloads the movie and requests
		// the lists again, and a later reply ends the indicator.
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		
		// The content is inflated through plugRes with mContext and added as the ScrollView's
		// content; all the views below are looked up inside it.
		View contentView = plugRes.inflate(mContext, R.layout.inculde_movie_tickets, null, false);
		mScrollView.addView(contentView);
		wgt_movie = (MovieView)contentView.findViewById(R.id.wgt_movie);
		ll_ticketmain = (LinearLayout)contentView.findViewById(R.id.ll_ticketmain);
		ll_ticket = (LinearLayout)contentView.findViewById(R.id.ll_ticket);
		ll_movieplanmain = (LinearLayout)contentView.findViewById(R.id.ll_movieplanmain);
		ll_movieplan = (LinearLayout)contentView.findViewById(R.id.ll_movieplan);
		// Only the three date labels get the fragment as their click listener; the underline views
		// beneath them mark the selected tab through their visibility.
		tv_date1 = (TextView)contentView.findViewById(R.id.tv_date1);tv_date1.setOnClickListener(this);
		tv_date2 = (TextView)contentView.findViewById(R.id.tv_date2);tv_date2.setOnClickListener(this);
		tv_date3 = (TextView)contentView.findViewById(R.id.tv_date3);tv_date3.setOnClickListener(this);
		tv_line1 = (TextView)contentView.findViewById(R.id.tv_line1);
		tv_line2 = (TextView)contentView.findViewById(R.id.tv_line2);
		tv_line3 = (TextView)contentView.findViewById(R.id.tv_line3);
		tv_cname = (TextView)contentView.findViewById(R.id.tv_cname);
		wgt_loading_plan = (LoadingView)contentView.findViewById(R.id.wgt_loading_plan);
		wgt_loading_ticket = (LoadingView)contentView.findViewById(R.id.wgt_loading_ticket);
		tv_caddress = (TextView)contentView.findViewById(R.id.tv_caddress);
	}

	@Override
	public void setViewData() {
		 // Tab one is labelled as today with month/day and weekday, and tabs two and three show
		 // the next two days; Date.getDay() gives 0 for Sunday through 6 for Saturday, which is
		 // what Utils.getWeek receives.
		 Date d1 = Utils.getNow();
		 tv_date1.setText("今天"+" "+ Utils.formatDate(d1,"MM/dd")+" "+"周"+Utils.getWeek(d1.getDay()));
		 
		 Date d2 = Utils.addDateDays(Utils.getNow(), 1);
		 tv_date2.setText(Utils.formatDate(d2,"MM/dd")+" "+"周"+Utils.getWeek(d2.getDay()));
		 
		 Date d3 = Utils.addDateDays(Utils.getNow(), 2);
		 tv_date3.setText(Utils.formatDate(d3,"MM/dd")+" "+"周"+Utils.getWeek(d3.getDay()));
		
		// If getArguments() returned null this line would throw; a missing movieId or cinemainfo
		// makes getData show a toast instead of loading.
		Bundle bundle = getArguments();
		movieId = bundle.getString("movieId");
		cinema = (Cinema)bundle.getSerializable("cinemainfo");
	    getData();
	}
	
	private void getData(){
		if(cinema!=null && !Utils.isEmpty(movieId)){
			tv_cname.setText(cinema.getCinemaName());
			tv_caddress.setText(cinema.getAddress());
			// Each call registers a fresh listener; its callback receives the loaded Movie or
			// null, and null only ends the refresh.
			wgt_movie.loadData(plugRes, movieId, true);
			wgt_movie.setOnMovieDateListener(new OnMovieDateListener() {
				@Override
				public void getMovieData(Movie _movie) {
					if(_movie!=null){
						movie = _movie;
						//电影信息
						tv_title.setText(movie.getMovieName());
						
						// The price fields choose the lists. For example, temPrice 30 with
						// planPrice 40 requests vouchers first, and the ticket reply then starts
						// the schedule; temPrice 0 with planPrice 40 requests the schedule alone.
						if(cinema.getTemPrice()>0){
							getTickets();
						}else{
							ll_ticketmain.setVisibility(View.GONE);
						}
						
						// The schedule is requested here only when there are no vouchers, because
						// otherwise the ticket reply in the handler starts it.
						if(cinema.getPlanPrice()>0 && cinema.getTemPrice()==0){
							getMoviePlan();
						}else{
							ll_movieplanmain.setVisibility(View.GONE);
							// With no ticket request either, nothing else completes the refresh.
							if(cinema.getTemPrice()<=0) PullDownRefreshComplete(mPullToRefreshScrollView,null);
						}
						
					}else{
						PullDownRefreshComplete(mPullToRefreshScrollView,null);
					}
				}
			});
		}else{
			Utils.toast(mContext, "信息不全");
		}
	}
	
	//获取排期
	private void getMoviePlan(){
		ll_movieplanmain.setVisibility(View.VISIBLE);
		// The loading view replaces the list only while no rows exist; after a day switch or
		// refresh, the old rows stay visible until the reply redraws them.
		if(ll_movieplan.getChildCount()==0){
			ll_movieplan.setVisibility(View.GONE);
			wgt_loading_plan.showLoading("");
		}
		
		// The reply carries the day it was asked for.
		final String type = issueType;
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			public void run() {
				try {
					// arg1 carries the requested day as a number ("2" becomes 2) and obj carries
					// the service result; on failure a null result is posted first so the section
					// shows its retry view, then a what=0 message hands the exception to
					// doException.
					handler.obtainMessage(ACTION_PLANS, Integer.parseInt(type), 0, OrderService.getMoviePlans(cinema.getCinemaId(), movie.getMovieId(),type)).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(ACTION_PLANS, Integer.parseInt(type), 0, null).sendToTarget();
					handler.obtainMessage(0, e).sendToTarget();
				}
			}
		});
	}
	
	//排期
	private void setMoviePlanView(List<MoviePlan> list){
		// Previous rows are cleared before one item_movieplan row is added per plan, so a redraw
		// for a new day replaces the list rather than appending to it.
		wgt_loading_plan.setVisibility(View.GONE);
		ll_movieplan.setVisibility(View.VISIBLE);
		ll_movieplan.removeAllViews();
		
		for(MoviePlan mp : list){
			View viewplan = plugRes.inflate(mContext, R.layout.item_movieplan, null, false);
			TextView tv_1 = (TextView)viewplan.findViewById(R.id.tv_1);
			TextView tv_2 = (TextView)viewplan.findViewById(R.id.tv_2);
			TextView tv_3 = (TextView)viewplan.findViewById(R.id.tv_3);
			// A tap opens SeatChooseFragment in android.R.id.primary with the chosen plan, a null
			// ticket, the movie and the cinema.
			viewplan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SeatChooseFragment fm = new SeatChooseFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("movieplan", mp);	
					bundle.putSerializable("ticketinfo", null);
					bundle.putSerializable("movieinfo", movie);
					bundle.putSerializable("cinemainfo", cinema);
					fm.setArguments(bundle);
					replaceFragment(android.R.id.primary, fm, true);
				}
			});
			
			// Each cell has a main line and a second line scaled to 0.8 of the text size: start
			// time over end time, then type over hall name; the third column is the formatted
			// price.
			tv_1.setText(mp.getPtime()+"\n");
			tv_1.append(UtilStyle.setTextSize(mp.getPendtime()+"结束", 0.8f));
			
			tv_2.setText(mp.getPtype()+"\n");
			tv_2.append(UtilStyle.setTextSize(mp.getHallName(), 0.8f));
			
			tv_3.setText(Utils.showPrice(mp.getPprice()));
			
			ll_movieplan.addView(viewplan);
		}
	}
	
	//没排期
	private void noPlans(){
		ll_movieplan.setVisibility(View.GONE);
		// The retry reruns getMoviePlan with whatever issueType is current when it is tapped.
		wgt_loading_plan.showNoData("没有排期计划，请点击重试", new OnClickListener() {
			public void onClick(View v) {
				getMoviePlan();
			}
		});
	}
	
	//获取电子券
	private void getTickets(){
		ll_ticketmain.setVisibility(View.VISIBLE);
		// After any successful draw ll_ticket keeps at least the header row as a child, so the
		// loading view appears only while no list has been drawn yet.
		if(ll_ticket.getChildCount()==0){
			wgt_loading_ticket.setVisibility(View.VISIBLE);
			ll_ticket.setVisibility(View.GONE);
		}
		
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			public void run() {
				try {
					// On success the result goes in obj under ACTION_TICKETS; a failure posts a
					// null result first, so noTicket runs, and then posts the exception as what 0.
					handler.obtainMessage(ACTION_TICKETS, OrderService.getTickets(cinema.getCinemaId())).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(ACTION_TICKETS,null).sendToTarget();
					handler.obtainMessage(0, e).sendToTarget();
				}
			}
		});
	}
	
	private void setTicketsView(final List<Ticket> list){
		// Old rows, including the header, are removed before the header is built again.
		ll_ticket.removeAllViews();
		wgt_loading_ticket.setVisibility(View.GONE);
		ll_ticket.setVisibility(View.VISIBLE);
		
		// The first row reuses the item_ticket layout as a column header (type, validity, original
		// price, store price); it gets no click listener and no arrow icon.
		View viewtitle = plugRes.inflate(mContext, R.layout.item_ticket, null, false);
		TextView tv_title_1 = (TextView)viewtitle.findViewById(R.id.tv_1);
		TextView tv_title_2 = (TextView)viewtitle.findViewById(R.id.tv_2);
		TextView tv_title_3 = (TextView)viewtitle.findViewById(R.id.tv_3);
		TextView tv_title_4 = (TextView)viewtitle.findViewById(R.id.tv_4);
		
		tv_title_1.setText("类型");
		tv_title_2.setText("有效期");
		tv_title_3.setText("原价");
		tv_title_4.setText("京东");
		ll_ticket.addView(viewtitle);
		
		for(final Ticket ticket : list){
			View viewticket = plugRes.inflate(mContext, R.layout.item_ticket, null, false);
			TextView tv_1 = (TextView)viewticket.findViewById(R.id.tv_1);
			TextView tv_2 = (TextView)viewticket.findViewById(R.id.tv_2);
			TextView tv_3 = (TextView)viewticket.findViewById(R.id.tv_3);
			TextView tv_4 = (TextView)viewticket.findViewById(R.id.tv_4);
			
			viewticket.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a voucher calls UserService.login, which needs mContext to be an
					// Activity, with a Runnable that opens OrderSubmitFragment holding the ticket,
					// a null plan, the movie and the cinema.
					UserService.login((Activity)mContext,new Runnable(){
						public void run() {
							OrderSubmitFragment fm = new OrderSubmitFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("ticketinfo", ticket);	
							bundle.putSerializable("movieplan", null);
							bundle.putSerializable("movieinfo", movie);
							bundle.putSerializable("cinemainfo", cinema);
							fm.setArguments(bundle);
							replaceFragment(android.R.id.primary, fm, true);
						}});
				}});
			
			setjtIcon(tv_4, R.drawable.icon_jt_r_r);
			
			tv_1.setText(ticket.getTempName());
			// Validity is shown as a count of days; the market price is printed raw by string
			// concatenation, while the store price goes through Utils.showPrice.
			tv_2.setText(ticket.getEnableDay()+"天");
			tv_3.setText(ticket.getMarketPrice()+"");
			tv_4.setText(Utils.showPrice(ticket.getJdPrice()));
			
			ll_ticket.addView(viewticket);
		}
	}
	
	/**
	 * Hides the rows but keeps them as children, so a later getTickets skips the loading view if a
	 * list was drawn before.
	 */
	public void noTicket(){
		ll_ticket.setVisibility(View.GONE);
		wgt_loading_ticket.showNoData("您好，没有查到电子券，请点击重试", new OnClickListener() {
			public void onClick(View v) {
				getTickets();
			}
		});
	}
	
	public void setjtIcon(TextView tv_text,int rid){
		// setCompoundDrawables draws with the bounds already set on the drawable, so they are set
		// to its minimum size first; without them the icon would have empty bounds and not show.
		Drawable drawable = plugRes.getResources().getDrawable(rid); 
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
		tv_text.setCompoundDrawables(null,null,drawable,null );
	}

	@Override
	public void onClick(View v) {
		// A tap on the tab already selected (its underline visible) does nothing; otherwise the
		// day is stored before tab and getMoviePlan, so the request and the later stale check both
		// use the new day.
		switch (v.getId()) {
		case R.id.tv_date1:
			if(tv_line1.getVisibility()==View.INVISIBLE){
				issueType = "1";
				tab(R.id.tv_date1);
			    getMoviePlan();
			}
			break;
		case R.id.tv_date2:
			if(tv_line2.getVisibility()==View.INVISIBLE){
				issueType = "2";
				tab(R.id.tv_date2);
				getMoviePlan();
			}
			break;
		case R.id.tv_date3:
			if(tv_line3.getVisibility()==View.INVISIBLE){
				issueType = "3";
				tab(R.id.tv_date3);
				getMoviePlan();
			}
			break;
		}
	}
	
	public void tab(final int rid){
		// The visible underline slides in units of its own width (RELATIVE_TO_SELF) toward the
		// target tab and is swapped for the target's underline when the animation ends.
		final int duration = 300;
		float fromXValue = 0.0f;
		float toXValue = 1.0f;
		
		// Offsets by start and target: to tab 1 it is -1 from tab 2 and -2 from tab 3; to tab 2 it
		// is +1 from tab 1, otherwise -1 from tab 3; to tab 3 it is +2 from tab 1, otherwise +1
		// from tab 2.
		if(rid==R.id.tv_date1){
			if(tv_line2.getVisibility()==View.VISIBLE){
				toXValue = -1.0f;
			}else{
				toXValue = -2.0f;
			}
		}
		else if(rid==R.id.tv_date2){
			if(tv_line1.getVisibility()==View.VISIBLE){
				toXValue = 1.0f;
			}else{
				toXValue = -1.0f;
			}
		}
		else if(rid==R.id.tv_date3){
			if(tv_line1.getVisibility()==View.VISIBLE){
				toXValue = 2.0f;
			}else{
				toXValue = 1.0f;
			}
		}
		
		final Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, toXValue , 
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
		anim.setDuration(duration);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility has not changed yet, so this still finds the line that moved;
				// clearing its animation before the swap puts it back in place, so that only the
				// target underline is left showing.
				if(tv_line1.getVisibility()==View.VISIBLE){
					tv_line1.clearAnimation();
				}
				else if(tv_line2.getVisibility()==View.VISIBLE){
					tv_line2.clearAnimation();
				}else{
					tv_line3.clearAnimation();
				}
				
				// The selected tab gets a white background and the others a transparent one, and
				// exactly one underline is left visible, which onClick and the next tab call rely
				// on.
				if(rid==R.id.tv_date1){
					tv_date1.setBackgroundColor(Color.WHITE);
					tv_date2.setBackgroundColor(Color.TRANSPARENT);
					tv_date3.setBackgroundColor(Color.TRANSPARENT);
					
					tv_line1.setVisibility(View.VISIBLE);
					tv_line2.setVisibility(View.INVISIBLE);
					tv_line3.setVisibility(View.INVISIBLE);
					
				}else if(rid==R.id.tv_date2){
					tv_date2.setBackgroundColor(Color.WHITE);
					tv_date1.setBackgroundColor(Color.TRANSPARENT);
					tv_date3.setBackgroundColor(Color.TRANSPARENT);

					tv_line1.setVisibility(View.INVISIBLE);
					tv_line2.setVisibility(View.VISIBLE);
					tv_line3.setVisibility(View.INVISIBLE);
					
				}else{
					tv_date3.setBackgroundColor(Color.WHITE);
					tv_date1.setBackgroundColor(Color.TRANSPARENT);
					tv_date2.setBackgroundColor(Color.TRANSPARENT);
					
					tv_line1.setVisibility(View.INVISIBLE);
					tv_line2.setVisibility(View.INVISIBLE);
					tv_line3.setVisibility(View.VISIBLE);
				}
			}
		});
		
		if(tv_line1.getVisibility()==View.VISIBLE){
			tv_line1.startAnimation(anim);
		}
		else if(tv_line2.getVisibility()==View.VISIBLE){
			tv_line2.startAnimation(anim);
		}else{
			tv_line3.startAnimation(anim);
		}
	}
	
	/**
	 * Message codes: 1 and 2 carry service results, and 0 carries an exception for doException.
	 */
	private final int ACTION_TICKETS=1,ACTION_PLANS=2;
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_TICKETS:
				// Every ticket reply ends the refresh, and whatever the voucher outcome, the
				// schedule is then chained if planPrice is positive.
				PullDownRefreshComplete(mPullToRefreshScrollView,null);
				if(msg.obj!=null){
					SerResult<List<Ticket>> result = (SerResult<List<Ticket>>)msg.obj;
					if(result.isSuccess()){
						if(!Utils.isEmptyList(result.getData())){
							setTicketsView(result.getData());
						}else{
							noTicket();
						}
					}else{
						noTicket();	
					}
				}else{
					noTicket();	
				}
				
				if(cinema.getPlanPrice()>0){
					getMoviePlan();
				}else{
					ll_movieplanmain.setVisibility(View.GONE);
				}
				break;
				
			case ACTION_PLANS:
				// A reply for a day that is no longer selected is dropped.
				if(msg.arg1 != Integer.parseInt(issueType)) break;
				// Draws the list or the retry view: a null obj, a failed result and an empty list
				// all lead to noPlans.
				PullDownRefreshComplete(mPullToRefreshScrollView,null);
				if(msg.obj!=null){
					SerResult<List<MoviePlan>> result = (SerResult<List<MoviePlan>>)msg.obj;
					if(result.isSuccess()){
						if(!Utils.isEmptyList(result.getData())){
							setMoviePlanView(result.getData());
						}else{
							noPlans();
						}
					}else{
						noPlans();	
					}
				}else{
					noPlans();	
				}
				break;
				
			case 0:
				// The Throwable arrives after that request's null-result message, since both are
				// sent in order from the same thread to this handler.
				doException(msg.obj,mPullToRefreshScrollView,null);
				break;
			}
		}
	};
}

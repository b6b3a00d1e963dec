/*
 * Shows a seat map for one screening, lets the user pick up to four seats, and passes the picks on
 * to order submission. setViewData reads the screening from the arguments, and getSeats fetches
 * the seat list on a pool thread. The result comes back through handler to either setSeatInfo,
 * which builds the grid, or noSeats, which shows a retry or back prompt. Taps on the map go to the
 * select and deselect callbacks, which keep checkedSeatList and list_seat_conditions in step and
 * redraw the summary through refreshCheckedSeats.
 */
package com.jd.plug.movie.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.models.Cinema;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.models.MoviePlan;
import com.jd.plug.movie.models.SeatsData;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.service.UserService;
import com.jd.plug.movie.utils.LogUtil;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.UtilStyle;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LoadingView;
import com.jd.plug.movie.widget.seats.OnSeatClickListener;
import com.jd.plug.movie.widget.seats.SSThumView;
import com.jd.plug.movie.widget.seats.SSView;
import com.jd.plug.movie.widget.seats.model.Seat;
import com.jd.plug.movie.widget.seats.model.SeatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选座
 */
public class SeatChooseFragment extends BaseFragment {

	private SSView mSSView;
	private SSThumView mSSThumView;
	private TextView tv_title;
	private TextView tv_time,tv_mname , tv_checked_seats, tv_price;
	private ImageButton btn_subseat;
	private LoadingView wgt_loading_ssview;
	/**
	 * Seats picked so far, in tap order. It is created in setViewData, and the tap listeners set
	 * in initViews dereference it, so it must exist before the first tap.
	 */
	private List<Seat> checkedSeatList;
	private MoviePlan moviePlan;
	private Bundle bundle;
	private double price;
	/**
	 * These are only starting sizes; setSeatInfo replaces both with the row and column counts sent
	 * by the server.
	 */
	private int ROW = 20;

	private int EACH_ROW_COUNT = 30;
	

	private ArrayList<SeatInfo> list_seatInfos = new ArrayList<SeatInfo>();
	/**
	 * One condition code per grid cell, parallel to list_seatInfos: 0 for a cell the server did
	 * not list, 1 or 2 for server states 0 and 1, 4 for a couple-seat half, and 3 while the seat
	 * is picked here.
	 */
	private ArrayList<ArrayList<Integer>> list_seat_conditions = new ArrayList<ArrayList<Integer>>();

	/**
	 * Receives the results posted from the worker thread in getSeats, so the view changes run on
	 * the handler's looper thread and not on the pool thread.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is acted on. Its obj is the service result, or null when the fetch or
			// the drawing failed.
			switch (msg.what) {
			case 1:
				if(msg.obj != null){
					SerResult<SeatsData> serResult = (SerResult<SeatsData>) msg.obj;
					if (serResult.isSuccess()) {
						if (!Utils.isEmptyList(serResult.getData().getSeatList())) {
							setSeatInfo(serResult);
						}else{
							noSeats("", null);
						}
					}else {
						// For error code "5", the retry action is replaced with one that goes
						// back, and the message asks the user to choose again.
						if(serResult.getErrorCode().equals("5"))
							noSeats(serResult.getErrorMsg()+",返回重选。", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									back();
								}
							});
						else
							noSeats(serResult.getErrorMsg(),null);
					}
				}else{
					noSeats("",null);
				}
				break;
			}
		}
	};
	@Override
	public int getLayoutId() {
		return R.layout.fragment_seatchoose;
	}

	@Override
	public void initViews(View rootView) {
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		mSSView = (SSView) rootView.findViewById(R.id.mSSView);
		mSSView.setPlugRes(plugRes);
		tv_checked_seats = (TextView)rootView.findViewById(R.id.tv_checked_seats);
		tv_mname = (TextView)rootView.findViewById(R.id.tv_mname);
		tv_time = (TextView)rootView.findViewById(R.id.tv_time);
		tv_price = (TextView)rootView.findViewById(R.id.tv_price);
		btn_subseat = (ImageButton) rootView.findViewById(R.id.btn_subseat);
		mSSThumView = (SSThumView) rootView.findViewById(R.id.ss_ssthumview);
		wgt_loading_ssview = (LoadingView)rootView.findViewById(R.id.wgt_loading_ssview);
		
		mSSView.setOnSeatClickListener(new OnSeatClickListener() {
			@Override
			public boolean onSeatSelect(int column_num, int row_num, boolean checked) {
				boolean result = false;
				try {
					// Any failure here, such as an index outside the grid, is caught below and
					// answered with a retry toast and a refused pick.
					Seat mySeat = list_seatInfos.get(row_num).getSeatList().get(column_num);
					// States "3" and "4" are the left and right halves of a couple seat. Both
					// halves are picked together, so the partner is column+1 for "3" and column-1
					// for "4".
					if(mySeat.getSeatState().equals("3") || mySeat.getSeatState().equals("4")){
						// A pair adds two seats, so at most two may already be picked: with 2
						// picked, the pair brings the total to the limit of 4.
						if(checkedSeatList.size() < 3){
							int c1 = column_num;
							int c2 = column_num;
							if(mySeat.getSeatState().equals("3")){
								c1++;
							}else if(mySeat.getSeatState().equals("4")){
								c1--;
							}
							if(c1 != c2){
								Seat moreSeat = list_seatInfos.get(row_num).getSeatList().get(c1);
								checkedSeatList.add(mySeat);
								checkedSeatList.add(moreSeat);
								list_seat_conditions.get(row_num).set(c2, 3);
								list_seat_conditions.get(row_num).set(c1, 3);
								refreshCheckedSeats();
								result = true;
							}
						}else{
							result = false;
							Utils.toast(mContext, "最多只能选择4个座位");
						}
					}else{
						// checkseats accepts a seat that is the first pick in its row or sits next
						// to a pick, and refuses one that would leave a single free seat between
						// it and a pick.
						if(checkedSeatList.size() < 4){
							if(checkseats(row_num,column_num,"+")){
								checkedSeatList.add(mySeat);
								list_seat_conditions.get(row_num).set(column_num, 3);
								refreshCheckedSeats();
								result = true;
							}else{
								result = false;
								Utils.toast(mContext, "请选择相邻的座位");
							}
						}else{
							result = false;
							Utils.toast(mContext, "最多只能选择4个座位");
						}
					}
				} catch (Exception e) {
					result = false;
					Utils.toast(mContext, "请重新选择");
				}
				return result;
			}

			// Mirrors onSeatSelect. A couple half releases both halves back to condition 4, and a
			// single seat goes back to condition 1 only if checkseats allows it.
			@Override
			public boolean onSeatDeselect(int column_num, int row_num, boolean checked) {
				boolean result = false;
				Seat mySeat = list_seatInfos.get(row_num).getSeatList().get(column_num);
				if(mySeat.getSeatState().equals("3") || mySeat.getSeatState().equals("4")){
					int c1 = column_num;
					int c2 = column_num;
					if(mySeat.getSeatState().equals("3")){
						c1 = c2+1;
					}else if(mySeat.getSeatState().equals("4")){
						c1 = c2-1;
					}
					if(c1 != c2){
						Seat moreSeat = list_seatInfos.get(row_num).getSeatList().get(c1);
						checkedSeatList.remove(mySeat);
						checkedSeatList.remove(moreSeat);
						list_seat_conditions.get(row_num).set(c2, 4);
						list_seat_conditions.get(row_num).set(c1, 4);
						refreshCheckedSeats();
						result = true;
					}else{
						result = false;
					}
				}else{
					// Refused when both neighbours are picked, since removing the middle seat
					// would split the picks in two.
					if(checkseats(row_num,column_num,"-")){
						checkedSeatList.remove(mySeat);
						list_seat_conditions.get(row_num).set(column_num, 1);
						refreshCheckedSeats();
						result = true;
					}else{
						result = false;
						Utils.toast(mContext, "请不要空出中间的位置");
					}
				}
				return result;
			}

			@Override
			public void onEmptyClick() {
			}
			
		});
		
		// Login comes first; the Runnable builds the seat string only when UserService.login runs
		// it.
		btn_subseat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Utils.isEmptyList(checkedSeatList)){
					Utils.toast(mContext, "请选择座位");
				}else{
					UserService.login((Activity) mContext, new Runnable() {
						@Override
						public void run() {
							String seatInfo = "";
							for (Seat s : checkedSeatList) {
								seatInfo += s.getSeatNumber() + ";";
							}
							// Drops the trailing ';': seats "2:5" and "2:6" give "2:5;2:6;" and
							// then "2:5;2:6".
							seatInfo = seatInfo.substring(0, seatInfo.length()-1);
							OrderSubmitFragment fm = new OrderSubmitFragment();
							// Reuses the fragment's own arguments, so the movie plan, cinema and
							// movie entries travel to OrderSubmitFragment along with seatInfo.
							bundle.putSerializable("seatInfo", seatInfo);
							fm.setArguments(bundle);
							SeatChooseFragment.this.replaceFragment(android.R.id.primary, fm, true);
						}
					});
					
					
				}
			}
		});
	}

	@Override
	public void setViewData() {
		// Each fill of the view starts with no picks.
		checkedSeatList = new ArrayList<Seat>();
		bundle = this.getArguments();
		moviePlan = (MoviePlan)bundle.getSerializable("movieplan");
		Cinema cinema = (Cinema)bundle.getSerializable("cinemainfo");
		if(cinema!=null){
			tv_title.setText(cinema.getCinemaName());
		}
		
		Movie movie = (Movie)bundle.getSerializable("movieinfo");
		if(movie!=null){
			tv_mname.setText(movie.getMovieName());
		}
		// Without a plan, no seat fetch is started.
		if(moviePlan!=null){
			getSeats(moviePlan.getPid());
		}
	}

	
	/**
	 * Hides the map and shows loading until the handler answers. If the fetch throws, a null
	 * result is posted so the user sees the retry prompt.
	 */
	private void getSeats(final String planId){
		wgt_loading_ssview.showLoading("");
		mSSView.setVisibility(View.GONE);
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					handler.obtainMessage(1,OrderService.getSeats(planId)) .sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(1,null) .sendToTarget();
					handler.obtainMessage(0,e) .sendToTarget();
				}
			}
		});
	}
	
	/**
	 * Lays out a ROW by EACH_ROW_COUNT grid, fills the cells the server lists, and hands both
	 * lists to mSSView.init. Any exception posts a null result, so the retry prompt replaces the
	 * map.
	 */
	@SuppressWarnings("unchecked")
	private void setSeatInfo(SerResult<SeatsData> serResult) {
		
		try {
			wgt_loading_ssview.setVisibility(View.GONE);
			mSSView.setVisibility(View.VISIBLE);
			
			SeatsData seatsData = serResult.getData();
			price = seatsData.getJdPrice();
			tv_time.setText(Utils.parseDate(seatsData.getShowTime(),"yyyy-MM-ddHH:mm","yyyy-MM-dd HH:mm")+"   "+Utils.showPrice(price));
			List<String> slist = seatsData.getSeatList();
			ROW = seatsData.getRow();
			EACH_ROW_COUNT = seatsData.getColumn();
			
			// Every grid cell first gets a placeholder with condition 0. Only cells listed by the
			// server are overwritten below. A reload starts from an empty grid.
			list_seatInfos.clear();
			list_seat_conditions.clear();
			for(int i=0;i<ROW;i++){
				SeatInfo mSeatInfo = new SeatInfo();
				ArrayList<Seat> mSeatList = new ArrayList<Seat>();
				ArrayList<Integer> mConditionList = new ArrayList<Integer>();
				for (int j = 0; j < EACH_ROW_COUNT; j++) {
					Seat mSeat = new Seat();
					mSeat.setN("Z");
					mConditionList.add(0);
					mSeat.setDamagedFlg("");
					mSeat.setLoveInd("0");
					mSeat.setRow(i);
					mSeat.setColumn(j);
					mSeatList.add(mSeat);
				}
				mSeatInfo.setDesc(String.valueOf(i+1));
				mSeatInfo.setRow(String.valueOf(i+1));
				mSeatInfo.setSeatList(mSeatList);
				list_seatInfos.add(mSeatInfo);
				list_seat_conditions.add(mConditionList);
			}
			
			// Each entry is "row:column;seatNumber;state" with 1-based coordinates. Entries with
			// too few parts are logged and skipped.
			for(String str : slist){
				String[] strs = str.split(";");
				if(strs.length < 3){
					LogUtil.log_stat("string解析问题"+str);
					continue;
				}
				String zb = strs[0];
				String seatNumber = strs[1];
				String state = strs[2];
				String[] xy = zb.split(":");
				if(xy.length < 2){
					LogUtil.log_stat("xy解析问题："+str);
					continue;
				}
				// Converts to 0-based indices: "3:5" gives x=2 and y=4, and a listed seat is then
				// labelled y-2, here "2".
				int x=Utils.parseInt(zb.split(":")[0])-1;
				int y=Utils.parseInt(zb.split(":")[1])-1;
				Seat seat = list_seatInfos.get(x).getSeatList().get(y);//用了X Y坐标
				int s = Utils.parseInt(state);
				// State 0 maps to condition 1 and state 1 to condition 2. Both couple halves map
				// to 4, and any other state leaves the cell as an unlabelled placeholder.
				switch (s) {
				case 0:
						seat.setN(String.valueOf(y-2));
						list_seat_conditions.get(x).set(y, 1);
					break;
				case 1:
						seat.setN(String.valueOf(y-2));
						list_seat_conditions.get(x).set(y, 2);
					break;
				case 3://情侣座左边位置
				case 4://情侣座右边位置
						seat.setN(String.valueOf(y-2));
						list_seat_conditions.get(x).set(y, 4);
					break;
	
				default:
					seat.setN("Z");
					list_seat_conditions.get(x).set(y, 0);
					break;
				}
				seat.setSeatNumber(seatNumber);
				seat.setSeatState(state);
			}
			mSSView.init(EACH_ROW_COUNT,ROW,list_seatInfos,list_seat_conditions,mSSThumView,5);
		} catch (Exception e) {
			handler.obtainMessage(1,null) .sendToTarget();
			LogUtil.log_stat("绘制座位图出现问题Plan:"+moviePlan.getPid());
		}
	}

	/**
	 * With "+" it tests whether the seat may be added, and with "-" whether it may be removed.
	 * Only picks in the same row are considered.
	 */
	private boolean checkseats(int row_num,int column_num,String type){
		boolean b = true;
		if(type.equals("+")){
			for(Seat s : checkedSeatList){
				if(s.getRow() != row_num)
					continue;
				// Being next to any pick accepts the seat at once, even if an earlier pick in the
				// loop cleared b.
				if(s.getColumn()+1 == column_num | s.getColumn()-1 == column_num){
					return true;
				}else if(s.getColumn()+2 == column_num){
					ArrayList<Integer> conditions = list_seat_conditions.get(row_num);
					int t =  conditions.get(column_num-1);
						if(t == 1){
						b = false;
					}
				}else if(s.getColumn()-2 == column_num){
					ArrayList<Integer> conditions = list_seat_conditions.get(row_num);
					int t = conditions.get(column_num+1);
						if(t == 1){
						b = false;
					}
				}
			}
		}else{
			int count = 0;
			for(Seat s : checkedSeatList){
				if(s.getRow() != row_num){
					continue;
				}else{
					if(column_num+1 == s.getColumn() | column_num-1 == s.getColumn()){
						count++;
					}
				}
			}
			// A count of 2 means there are picks on both sides, so removing this seat would open a
			// hole.
			if(count==2){
				b = false;
			}
		}
		return b;
	}

	/**
	 * An empty message falls back to a retry text, and a null listener falls back to fetching the
	 * plan's seats again.
	 */
	protected void noSeats(String message, View.OnClickListener onClick) {
		mSSView.setVisibility(View.GONE);
		if(Utils.isEmpty(message)){
			message = "没有座位信息，请点击重试";
		}
		if(onClick == null){
			onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getSeats(moviePlan.getPid());
				}
			};
		}
		wgt_loading_ssview.showNoData(message, onClick);
	}
	
	/**
	 * Rebuilds the summary from checkedSeatList and keeps mSSView's picked-seat count in step with
	 * it.
	 */
	private void refreshCheckedSeats(){
		if(mSSView!=null&&checkedSeatList!=null)mSSView.checkseats=checkedSeatList.size();
		
		tv_checked_seats.setText("");
		tv_price.setText("");
		for(Seat seat:checkedSeatList){
			String number = seat.getSeatNumber();
			// A seat number "2:5" is shown as "2排5座".
			number = number.replaceAll(":", "排")+"座     ";
			tv_checked_seats.append(number);
		}
		
		// Unit price times the count: a price of 35.0 with 3 seats shows "35.0 × 3 = 105.0", with
		// both prices in red.
		double totalPrice = price * checkedSeatList.size();
		tv_price.setText(UtilStyle.setTextColor(Utils.showPrice(price), plugRes.getColor(R.color.font_red)));
		tv_price.append(" × ");
		tv_price.append(checkedSeatList.size()+" = ");
		tv_price.append(UtilStyle.setTextColor(Utils.showPrice(totalPrice), plugRes.getColor(R.color.font_red)));
		
	}
}

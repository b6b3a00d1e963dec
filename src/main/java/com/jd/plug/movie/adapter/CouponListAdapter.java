/*
 * Lists coupons with a type label, amount text, usage scope, validity range and a toggle button,
 * and lets the user pick at most one coupon. The choice lives in the fragment's public selCoupon
 * field, which the button listener reads and writes. The adapter keeps the button drawn as
 * selected, so a new pick can switch the old one off without rebinding the list.
 */
package com.jd.plug.movie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.fragment.CouponListFragment;
import com.jd.plug.movie.models.Coupon;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.util.List;

public class CouponListAdapter extends ArrayAdapter<Coupon> {

	private Context mContext;
	private IPlugResources plugRes;
	private CouponListFragment mCouponListFragment;
	private ImageButton selbtn_open;

	public CouponListAdapter(Context context, IPlugResources plugRes, List<Coupon> list, CouponListFragment mCouponListFragment) {
		super(context, 0, list);
		mContext = context;
		this.plugRes = plugRes;
		this.mCouponListFragment = mCouponListFragment;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = plugRes.inflate(this.mContext, R.layout.item_coupon, null, false);
			ViewHolder vh = new ViewHolder();
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			vh.couponLimitInfo = (TextView) convertView.findViewById(R.id.couponLimitInfo);
			vh.endtime = (TextView) convertView.findViewById(R.id.endtime);
			vh.btn_open = (ImageButton) convertView.findViewById(R.id.btn_open);
			convertView.setTag(vh);
		}
		final ViewHolder vh = (ViewHolder) convertView.getTag();
		final Coupon coupon = getItem(position);
		// Type 0 shows a flat amount: discount 10 gives "10元". Type 1 shows a threshold: quota 100
		// and discount 20 give "满100减20". Any other type leaves both labels empty.
		if(coupon.getCouponType() == 0){
			vh.tv_type.setText("京券");
			vh.tv_name.setText(coupon.getDiscount() + "元");
		}else if(coupon.getCouponType() == 1){
			vh.tv_type.setText("东券");
			vh.tv_name.setText("满"+coupon.getQuota() + "减"+ coupon.getDiscount());
		}else{
			vh.tv_type.setText("");
			vh.tv_name.setText("");
		}
		vh.couponLimitInfo.setText("使用范围："+coupon.getCouponLimitInfo());
		vh.endtime.setText("有效日期：从"+coupon.getBeginTime() + "至" + coupon.getEndTime());
		// Only available coupons get a toggle, so an unavailable one cannot become selected from
		// this row.
		if(coupon.isAvailable()){
			vh.btn_open.setVisibility(View.VISIBLE);
		}else{
			vh.btn_open.setVisibility(View.GONE);
		}
		
		// selbtn_open remembers the button drawn as selected, so choosing another coupon can
		// switch it off. A reused row's button is forgotten once it shows another coupon.
		if(mCouponListFragment.selCoupon !=null && mCouponListFragment.selCoupon.getCouponId().equals(coupon.getCouponId())){
			vh.btn_open.setBackgroundDrawable(plugRes.getDrawable(R.drawable.btn_c_open));
			selbtn_open = vh.btn_open;
		}else{
			vh.btn_open.setBackgroundDrawable(plugRes.getDrawable(R.drawable.btn_c_close));
			if(selbtn_open == vh.btn_open) selbtn_open = null;
		}

		// The listener is reassigned on every bind, so its captured coupon matches the coupon the
		// reused row now shows.
		vh.btn_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击，当前为开启的，关闭
				if (mCouponListFragment.selCoupon != null
						&& mCouponListFragment.selCoupon.getCouponId().equals(
								coupon.getCouponId())) {
					// Tapping the selected coupon clears the choice and leaves none picked.
					mCouponListFragment.selCoupon = null;
					vh.btn_open.setBackgroundDrawable(plugRes.getDrawable(R.drawable.btn_c_close));
				} else {// 开启
					mCouponListFragment.selCoupon = coupon;
					vh.btn_open.setBackgroundDrawable(plugRes.getDrawable(R.drawable.btn_c_open));
					// The previous pick is switched off before this button is remembered, so only
					// one button looks selected.
					if(selbtn_open != null){
						selbtn_open.setBackgroundDrawable(plugRes.getDrawable(R.drawable.btn_c_close));
					}
					selbtn_open = vh.btn_open;
				}
			}
		});
		
		return convertView;
	}

	private final class ViewHolder {
		public TextView tv_type;
		public TextView tv_name;
		public TextView couponLimitInfo;
		public TextView endtime;
		public ImageButton btn_open;
	}

}

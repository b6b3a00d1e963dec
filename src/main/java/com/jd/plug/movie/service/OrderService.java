/*
 * Static calls for the movie ticket flow: pickup templates, show plans, seat maps, seat locking,
 * order submission, order lookup and coupons. Each public query puts its arguments into an
 * HttpArgs and passes them with a request code to JsonHelper.jsonData. It then hands the returned
 * XML text to SAXService.getSerResult with a BaseHandler whose OnReadXmlListener fills a fresh
 * SerResult. Each listener keeps its own state: startElement creates the current object,
 * characters fills it by element name, and endElement attaches it to a list or to the result, so
 * fields only land correctly inside their enclosing element.
 */
package com.jd.plug.movie.service;

import com.jd.plug.movie.models.Coupon;
import com.jd.plug.movie.models.HttpArgs;
import com.jd.plug.movie.models.MoviePlan;
import com.jd.plug.movie.models.OrderInfo;
import com.jd.plug.movie.models.OrderResult;
import com.jd.plug.movie.models.SeatsData;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.models.Ticket;
import com.jd.plug.movie.service.sax.BaseHandler;
import com.jd.plug.movie.service.sax.OnReadXmlListener;
import com.jd.plug.movie.service.sax.SAXService;
import com.jd.plug.movie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderService {

	/**
	 * 提交订单
	 * @param ha 提交的参数
	 * @return  返回结果 code:0为成功 ，
	 */
	public static SerResult<OrderResult> submitOrder(HttpArgs ha) throws Exception{
		String xml  = JsonHelper.jsonData(10013, ha, null);
		// The result is returned straight after parsing, so it holds only what the listener set;
		// its data stays unset if no body element closes.
		SerResult<OrderResult> serResult = new SerResult<OrderResult>();
		BaseHandler handler = new BaseHandler();
		handler.setOnReadXmlListener(new OnReadXmlListener() {
			// Created when body opens; the order field setters below write into this instance, so
			// those fields have to appear inside body.
			OrderResult orderResult;
			public void startElement(String localName) { 
				if("body".equals(localName)){ 
					orderResult = new OrderResult();
				}
			}
			
			public void endElement(String localName) {
				if("body".equals(localName)){
					serResult.setData(orderResult);
				}
			}
			
			public void characters(String localName, String chars) {
				if("errCode".equals(localName)){
					// Success is flagged only for text exactly equal to "0"; any other code skips
					// setSuccess, but the code itself is still stored below.
					if(chars.equals("0")){
						serResult.setSuccess(true);
					}
					serResult.setErrorCode(chars);
				}else if("memo".equals(localName)){
					serResult.setErrorMsg(chars);
				}else if("jdErpId".equals(localName)){
					orderResult.setJdErpId(chars);
				}else if("movieOrderId".equals(localName)){
					orderResult.setMovieOrderId(chars);
				}else if("totalAmount".equals(localName)){
					orderResult.setTotalAmount(Utils.parseDouble(chars));
				}else if("payType".equals(localName)){
					orderResult.setPayType(Utils.parseInt(chars));
				}else if("onlineAmount".equals(localName)){
					orderResult.setOnlineAmount(Utils.parseDouble(chars));
				}
				
			} 
		});
		SAXService.getSerResult(xml, handler);    
		return serResult;
	}
	
	/**
	 * 锁座
	 * @param planId 场次id
	 * @param seat 座位
	 * @param mobile  用户预留手机号
	 */
	public static SerResult<String> submitSeats(String planId,String seat,String mobile,String pin,String ip) throws Exception{
		// Every argument goes in under its own key; the seat string is passed exactly as the
		// caller built it.
		HttpArgs ha = new HttpArgs();
		ha.put("planId", planId);
		ha.put("seat", seat);
		ha.put("mobile", mobile);
		ha.put("pin", pin);
		ha.put("ip", ip);
		String xml  = JsonHelper.jsonData(10011, ha, null);
		SerResult<String> serResult = new SerResult<String>();
		BaseHandler handler = new BaseHandler();
		handler.setOnReadXmlListener(new OnReadXmlListener() {
			// Held until appLockSeatInfoShow closes and then stored as the data; if that element
			// closes without an agentOrderId, the data is set to null.
			String agentOrderId;
			public void startElement(String localName) { 
			}
			
			public void endElement(String localName) {
				if("appLockSeatInfoShow".equals(localName)){
					serResult.setData(agentOrderId);
				}
			}
			
			public void characters(String localName, String chars) {
				if("errCode".equals(localName)){
					if(chars.equals("0")){
						serResult.setSuccess(true);
					}
					serResult.setErrorCode(chars);
				}else if("memo".equals(localName)){
					serResult.setErrorMsg(chars);
				}
				else if("agentOrderId".equals(localName)){
					agentOrderId = chars;
				}
				
			} 
		});
		SAXService.getSerResult(xml, handler);    
		return serResult;
	}
	
	/**
	 * 获取影院取票方式信息
	 * @param cinemaId 影院id
	 */
	public static SerResult<List<Ticket>> getTickets(String cinemaId) throws Exception{
		HttpArgs ha = new HttpArgs();
		ha.put("cinemaId", cinemaId);
		String xml  = JsonHelper.jsonData(4002, ha, null);
		SerResult<List<Ticket>> serResult = new SerResult<List<Ticket>>();
		BaseHandler handler = new BaseHandler();
		handler.setOnReadXmlListener(new OnReadXmlListener() {
			List<Ticket> list;
			Ticket ticket;
			public void startElement(String localName) { 
				// The list opens with templateList and becomes the data when it closes; each
				// template is appended when its element closes, in document order.
				if("templateList".equals(localName)){ 
					list = new ArrayList<Ticket>();
				}else if("template".equals(localName)){
					ticket = new Ticket();
				}
			}
			
			public void endElement(String localName) {
				if("templateList".equals(localName)){
					serResult.setData(list);
				}else if("template".equals(localName)){
					list.add(ticket);
				}
			}
			
			public void characters(String localName, String chars) {
				if("errCode".equals(localName)){
					if(chars.equals("0")){
						serResult.setSuccess(true);
					}
					serResult.setErrorCode(chars);
				}else if("memo".equals(localName)){
					serResult.setErrorMsg(chars);
				}else if("tempId".equals(localName)){
					// Field elements write into the current ticket, so they must arrive inside a
					// template element.
					ticket.setTempId(chars);
				}else if("cinemaId".equals(localName)){
					ticket.setCinemaId(chars);
				}else if("tmpType".equals(localName)){
					ticket.setTmpType(chars);
				}else if("agentId".equals(localName)){
					ticket.setAgentId(chars);
				}else if("tempName".equals(localName)){
					ticket.setTempName(chars);
				}else if("marketPrice".equals(localName)){
					ticket.setMarketPrice(Utils.parseDouble(chars));
				}else if("minPrice".equals(localName)){
					ticket.setMinPrice(Utils.parseDouble(chars));
				}else if("jdPrice".equals(localName)){
					ticket.setJdPrice(Utils.parseDouble(chars));
				}else if("enableDay".equals(localName)){
					ticket.setEnableDay(Utils.parseInt(chars));
				}else if("invalidateDate".equals(localName)){
					// Strips a midnight time part and switches separators, so a value shaped like
					// yyyy-MM-dd 00:00:00 becomes yyyy/MM/dd followed by the remaining space.
					String s = chars.replaceAll("00:00:00", "");
					s = s.replaceAll("-", "/");
					ticket.setInvalidateDate(s);
				}else if("yn".equals(localName)){
					ticket.setYn(chars);
				}else if("agentName".equals(localName)){
					ticket.setAgentName(chars);
				}
			} 
		});
		SAXService.getSerResult(xml, handler);    
		return serResult;
	}

	/**
	 * 获取排期
	 * @param cinemaId 影院id
	 * @param movieId 影片id
	 * @param issueType 发布的电影平台编号
	 */
	public static SerResult<List<MoviePlan>> getMoviePlans(String cinemaId,String movieId,String issueType) throws Exception{
		HttpArgs ha = new HttpArgs();
		ha.put("cinemaId", cinemaId);
		ha.put("movieId", movieId);
		ha.put("issueType", issueType);
		String xml  = JsonHelper.jsonData(10009, ha, null);
		// Prints the three arguments and the full response text to standard output on every call.
		System.out.println("cinemaId:"+cinemaId+"/movieId:"+movieId+"/issueType:"+issueType+"xml:"+xml);
		SerResult<List<MoviePlan>> serResult = new SerResult<List<MoviePlan>>();
		BaseHandler handler = new BaseHandler();
		handler.setOnReadXmlListener(new OnReadXmlListener() {
			List<MoviePlan> list;
			MoviePlan plan;
			public void startElement(String localName) { 
				// Unlike getTickets, the list here is opened and closed by body itself, and each
				// moviePlanShow element becomes one entry.
				if("body".equals(localName)){ 
					list = new ArrayList<MoviePlan>();
				}else if("moviePlanShow".equals(localName)){
					plan = new MoviePlan();
				}
			}
			
			public void endElement(String localName) {
				if("body".equals(localName)){
					serResult.setData(list);
				}else if("moviePlanShow".equals(localName)){
					list.add(plan);
				}
			}
			
			public void characters(String localName, String chars) {
				if("errCode".equals(localName)){
					if(chars.equals("0")){
						serResult.setSuccess(true);
					}
					serResult.setErrorCode(chars);
				}else if("memo".equals(localName)){
					serResult.setErrorMsg(chars);
				}else if("pid".equals(localName)){
					plan.setPid(chars);
				}else if("ptime".equals(localName)){
					plan.setPtime(chars);
				}else if("pendtime".equals(localName)){
					plan.setPendtime(chars);
				}else if("ptype".equals(localName)){
					plan.setPtype(chars);
				}else if("hallName".equals(localName)){
					plan.setHallName(chars);
				}else if("pnum".equals(localName)){
					plan.setPnum(chars);
				}else if("pmarket".equals(localName)){
					// Only the two price fields are parsed as numbers; all other plan fields are
					// kept as the raw text.
					plan.setPmarket(Utils.parseDouble(chars));
				}else if("pprice".equals(localName)){
					plan.setPprice(Utils.parseDouble(chars));
				}else if("pagent".equals(localName)){
					plan.setPagent(chars);
				}
			} 
		});
		SAXService.getSerResult(xml, handler);    
		return serResult;
	}

	/**
	 * 查询座位
	 * @param planId 场次id
	 */
	public static SerResult<SeatsData> getSeats(String planId) throws Exception{
		HttpArgs ha = new HttpArgs();
		ha.put("planId", planId);
		String xml  = JsonHelper.jsonData(10010, ha, null);
		SerResult<SeatsData> serResult = new SerResult<SeatsData>();
		BaseHandler handler = new BaseHandler();
		handler.setOnReadXmlListener(new OnReadXmlListener() {
			// seatsData is created per appSeatInfoShow element; list collects the seat strings of
			// the current seat element.
			List<String> list;SeatsData seatsData;
			public void startElement(String localName) { 
				if("appSeatInfoShow".equals(localName)){ 
					seatsData = new SeatsData();
				}else if("seat".equals(localName)){
					// A new list starts each time a seat element opens and endElement hands it to
					// seatsData, so with several seat elements the list from the last one is what
					// remains.
					list = new ArrayList<String>();
				}
			}
			
			public void endElement(String localName) {
				if("appSeatInfoShow".equals(localName)){
					serResult.setData(seatsData);
				}else if("seat".equals(localName)){
					seatsData.setSeatList(list);
				}
			}
			
			public void characters(String localName, String chars) {
				if("errCode".equals(localName)){
					if(chars.equals("0")){
						serResult.setSuccess(true);
					}
					serResult.setErrorCode(chars);
				}else if("memo".equals(localName)){
					serResult.setErrorMsg(chars);
				}else if("movieId".equals(localName)){
					seatsData.setMovieId(chars);
				}else if("planId".equals(localName)){
					seatsData.setPlanId(chars);
				}else if("hallId".equals(localName)){
					seatsData.setHallId(chars);
				}else if("hallName".equals(localName)){
					seatsData.setHallName(chars);
				}else if("showTime".equals(localName)){
					seatsData.setShowTime(chars);
				}else if("saleEndTime".equals(localName)){
					seatsData.setSaleEndTime(chars);
				}else if("tMarketPrice".equals(localName)){
					seatsData.settMarketPrice(Utils.parseDouble(chars));
				}else if("jdPrice".equals(localName)){
					seatsData.setJdPrice(Utils.parseDouble(chars));
				}else if("seatCount".equals(localName)){
					seatsData.setSeatCount(Utils.parseInt(chars));
				}else if("string".equals(localName)){
					// Each seat string needs more than two ";" parts, and its first part must hold
					// a "row:column" pair; for "3:5;a;b" the row is 3 and the column 5. Strings
					// failing either check are left out of the list.
					String[] aa = chars.split(";");
					if(aa.length>2){
						String[] s = aa[0].split(":");
						if(s.length>1){
							int x = Utils.parseInt(s[0]);
							int y = Utils.parseInt(s[1]);
							// Row and column only grow, so after all seats they hold the largest
							// row and column numbers seen, giving the size of the seat grid.
							if(x>seatsData.getRow()) seatsData.setRow(x);
							if(y>seatsData.getColumn()) seatsData.setColumn(y);
							list.add(chars);
						}
					}
				}
			} 
		});
		SAXService.getSerResult(xml, handler);    
		return serResult;
	}

	/**
	 * 获取用户的电影票订单列表
	 * @param history 历史订单
	 * @param pin 用户标示
	 */
	public static SerResult<List<OrderInfo>> getOrderList(int history,String pin) throws Exception{
		HttpArgs ha = new HttpArgs();
		// The int is sent as text, so 1 becomes "1".
		ha.put("history", history+"");
		ha.put("pin", pin);
		String xml  = JsonHelper.jsonData(5001, ha, null);
		SerResult<List<OrderInfo>> serResult = new SerResult<List<OrderInfo>>();
		BaseHandler handler = new BaseHandler();
		handler.setOnReadXmlListener(new OnReadXmlListener() {
			List<OrderInfo> list;OrderInfo orderInfo;
			public void startElement(String localName) { 
				if("movieOrderList".equals(localName)){ 
					list = new ArrayList<OrderInfo>();
				}else if("movieOrder".equals(localName)){
					orderInfo = new OrderInfo();
				}
			}
			
			public void endElement(String localName) {
				if("movieOrderList".equals(localName)){
					serResult.setData(list);
				}else if("movieOrder".equals(localName)){
					list.add(orderInfo);
				}
			}
			
			public void characters(String localName, String chars) {
				if("errCode".equals(localName)){
					if(chars.equals("0")){
						serResult.setSuccess(true);
					}
					serResult.setErrorCode(chars);
				}else if("memo".equals(localName)){
					serResult.setErrorMsg(chars);
				}else{
					// Every other element name is passed to packOrderInfo, which ignores names it
					// does not handle.
					packOrderInfo(orderInfo,localName,chars);
				}
			}
		});
		SAXService.getSerResult(xml, handler);    
		return serResult;
	}
	
	/**
	 * 获取电影票订单详情
	 * @param jdErpId 京东订单号
	 * @param pin 用户标示
	 */
	public static SerResult<OrderInfo> getOrderInfo(String jdErpId,String pin) throws Exception{
		HttpArgs ha = new HttpArgs();
		ha.put("jdErpId", jdErpId);
		ha.put("pin", pin);
		String xml  = JsonHelper.jsonData(10012, ha, null);
		SerResult<OrderInfo> serResult = new SerResult<OrderInfo>();
		BaseHandler handler = new BaseHandler();
		handler.setOnReadXmlListener(new OnReadXmlListener() {
			OrderInfo orderInfo;
			public void startElement(String localName) { 
				// Here the single order is opened and closed by the req element instead of body.
				if("req".equals(localName)){ 
					orderInfo = new OrderInfo();
				}
			}
			
			public void endElement(String localName) {
				if("req".equals(localName)){
					serResult.setData(orderInfo);
				}
			}
			
			public void characters(String localName, String chars) {
				if("errCode".equals(localName)){
					if(chars.equals("0")){
						serResult.setSuccess(true);
					}
					serResult.setErrorCode(chars);
				}else if("memo".equals(localName)){
					serResult.setErrorMsg(chars);
				}else{
					packOrderInfo(orderInfo,localName,chars);
				}
			}
		});
		SAXService.getSerResult(xml, handler);    
		return serResult;
	}
	
	/**
	 * Shared by getOrderList and getOrderInfo: fills one OrderInfo from one element, parsing
	 * numbers and dates and deriving display labels for status and pay type.
	 */
	private static void packOrderInfo(OrderInfo orderInfo,String localName,String chars){
		if("jdErpId".equals(localName)){
			orderInfo.setJdErpId(chars);
		}else if("movieOrderId".equals(localName)){
			orderInfo.setMovieOrderId(chars);
		}else if("myOrderStatus".equals(localName)){
			orderInfo.setMyOrderStatus(Utils.parseInt(chars));
			// The label is derived from the parsed number right away, so status and label always
			// come from the same element.
			orderInfo.setMyOrderStatusValue(getMyOrderStatusValue(orderInfo.getMyOrderStatus()));
		}else if("buyTime".equals(localName)){
			// Utils.parseDate receives an input pattern with no space between date and time, and a
			// display pattern with a space between them.
			orderInfo.setBuyTime(Utils.parseDate(chars,"yyyy-MM-ddHH:mm:ss","yyyy-MM-dd HH:mm:ss"));
		}else if("orderShowName".equals(localName)){
			orderInfo.setOrderShowName(chars);
		}else if("totalAmount".equals(localName)){
			orderInfo.setTotalAmount(Utils.parseDouble(chars));
		}else if("onlineMoney".equals(localName)){
			orderInfo.setOnlineMoney(Utils.parseDouble(chars));
		}else if("detailId".equals(localName)){
			orderInfo.setDetailId(chars);
		}else if("mobile".equals(localName)){
			orderInfo.setMobile(chars);
		}else if("cinemaName".equals(localName)){
			orderInfo.setCinemaName(chars);
		}else if("movieName".equals(localName)){
			orderInfo.setMovieName(chars);
		}else if("templateName".equals(localName)){
			orderInfo.setTemplateName(chars);
		}else if("totalNum".equals(localName)){
			orderInfo.setTotalNum(Utils.parseInt(chars));
		}else if("payType".equals(localName)){
			orderInfo.setPayType(Utils.parseInt(chars));
			orderInfo.setPayTypeValue(getPayTypeValue(orderInfo.getPayType()));
		}else if("watchTime".equals(localName)){
			// Same input pattern as buyTime, but with a shorter display pattern of month, day,
			// hour and minute.
			orderInfo.setWatchTime(Utils.parseDate(chars,"yyyy-MM-ddHH:mm:ss","M月d日 HH:mm"));
		}else if("seatInfo".equals(localName)){
			// Only the text after the last "/" is kept, so "A/B/C" gives "C"; the length check
			// covers text made only of slashes, which Java's split turns into an empty array.
			String[] aa = chars.split("/");
			if(aa.length>0)
				orderInfo.setSeatInfo(aa[aa.length-1]);
		}
	}
	
	/**
	 * Maps a pay type code to its display label; codes 4 and 7 share one label, and any code
	 * without a case gives the empty string.
	 */
	public static String getPayTypeValue(int id){
		String str = "";
		switch(id){
			case 2:str="在线支付";break;
			case 4:str="混合支付";break;
			case 5:str="全额京卷支付";break;
			case 6:str="京豆支付";break;
			case 7:str="混合支付";break;
		}		
		return str;
	}
	
	/**
	 * Maps an order status code from 1 to 7 to its display label; any other code gives the empty
	 * string.
	 */
	public static String getMyOrderStatusValue(int id){
		String str = "";
		switch(id){
			case 1:str="等待付款";break;
			case 2:str="已付款，出票中";break;
			case 3:str="订单取消";break;
			case 4:str="出票失败";break;
			case 5:str="已完成";break;
			case 6:str="退款审核中";break;
			case 7:str="已退款";break;
		}		
		return str;
	}
	
	/**
	 * 获取优惠券
	 * @param pin 用户pin
	 * @param movieName 影片名
	 */
	public static SerResult<List<Coupon>> getCoupons(String pin,String movieName,final boolean available,final double payPrice) throws Exception{
		// Only pin and movieName go to the request; available and payPrice are used locally to
		// filter and count the parsed coupons.
		HttpArgs ha = new HttpArgs();
		ha.put("pin", pin);
		ha.put("movieName", movieName);
		String xml  = JsonHelper.jsonData(10016, ha, null);
		SerResult<List<Coupon>> serResult = new SerResult<List<Coupon>>();
		BaseHandler handler = new BaseHandler();
		handler.setOnReadXmlListener(new OnReadXmlListener() {
			List<Coupon> list;Coupon coupon;
			// Counts are kept across all coupons, whatever the available argument says, so the
			// caller receives both tallies from one call.
			int[] counts = new int[2];//0-不可用数量，1-可用数量
			public void startElement(String localName) { 
				if("couponList".equals(localName)){ 
					list = new ArrayList<Coupon>();
				}else if("coupon".equals(localName)){
					coupon = new Coupon();
				}
			}
			
			public void endElement(String localName) {
				if("couponList".equals(localName)){
					serResult.setData(list);
					// The counts array goes out through setOtherValue alongside the filtered list.
					serResult.setOtherValue(counts);
				}else if("coupon".equals(localName)){
					if(coupon != null){
						//只处理类型为0和1的券
						if(coupon.getCouponType() == 0 || coupon.getCouponType() == 1){
							// Availability must be set before the filter below reads it, since it
							// depends on payPrice and the status.
							checkCoupon(coupon,payPrice);
							// With available true the list holds only usable coupons, with false
							// only the others.
							if(coupon.isAvailable()==available){
								list.add(coupon);
							}
							// Coupons with status 2 or higher stay out of both counts but can
							// still enter the list when their availability matches.
							if(coupon.getStatus()<2){//统计数量
								if(coupon.isAvailable()){
									counts[1]++;
								}else{
									counts[0]++;
								}
							}
						}
					}
				}
			}
			
			public void characters(String localName, String chars) {
				if("errCode".equals(localName)){
					if(chars.equals("0")){
						serResult.setSuccess(true);
					}
					serResult.setErrorCode(chars);
				}else if("memo".equals(localName)){
					serResult.setErrorMsg(chars);
				}else if("couponId".equals(localName)){
					coupon.setCouponId(chars);
				}else if("couponType".equals(localName)){
					coupon.setCouponType(Utils.parseInt(chars));
				}else if("discount".equals(localName)){
					coupon.setDiscount(Utils.parseDouble(chars));
				}else if("quota".equals(localName)){
					coupon.setQuota(Utils.parseDouble(chars));
				}else if("beginTime".equals(localName)){
					coupon.setBeginTime(chars);
				}else if("endTime".equals(localName)){
					coupon.setEndTime(chars);
				}else if("couponLimitType".equals(localName)){
					coupon.setCouponLimitType(chars);
				}else if("couponLimitInfo".equals(localName)){
					coupon.setCouponLimitInfo(chars);
				}else if("status".equals(localName)){
					coupon.setStatus(Utils.parseInt(chars));
				}
			} 
		});
		SAXService.getSerResult(xml, handler);    
		return serResult;
	}

	/**
	 * Only status 1 marks a coupon available; for type 1, availability also needs the quota not to
	 * exceed payPrice. With a quota of 50, a payPrice of 40 makes it unavailable and a payPrice of
	 * 50 keeps it available. Any other status leaves the flag as it was.
	 */
	public static void checkCoupon(Coupon coupon,double payPrice){
		if(coupon.getStatus()==1){
			coupon.setAvailable(true);
			if(coupon.getCouponType()==1){
				if(coupon.getQuota()>payPrice){//不满足使用条件
					coupon.setAvailable(false);
				}else{
					coupon.setAvailable(true);
				}
			}
		}
	}
	
}

/*
 * Shows a finished ride order so the rider can view it and rate it. onCreate registers a track
 * listener on the application's shared trace client and starts the order request. The server reply
 * flows through setData, which fills the driver, car and cost views, marks the start and end
 * points, and asks for the driver's history track over the order's time window. The track callback
 * then either draws the recorded path or, when the distance is zero, starts a driving route search
 * whose result is drawn by onGetDrivingRouteResult. Five checkboxes act as a star rating, and the
 * header's right button posts that rating.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.trace.OnTrackListener;
import com.google.gson.Gson;
import com.tt.travelandxiongan.config.AppConstant;
import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AppManager;
import com.tt.travelandxiongan.Util.VolleyListenerInterface;
import com.tt.travelandxiongan.Util.VolleyRequestUtil;
import com.tt.travelandxiongan.application.LocationApplication;
import com.tt.travelandxiongan.module.CarInfo;
import com.tt.travelandxiongan.module.HistoryTrackData;
import com.tt.travelandxiongan.module.OrderInfo;
import com.tt.travelandxiongan.module.PayInfo;
import com.tt.travelandxiongan.module.UserInfo;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the header buttons and the star checkboxes. It also receives
 * route-plan results, of which only the driving result is used.
 */
public class ReviewActivity extends Activity implements View.OnClickListener, OnGetRoutePlanResultListener {
	private MapView mMapView = null;
	private LocationApplication trackApp = null;
	private TextView tvDriver,tvCar,tvCost;
	private ImageView ivAvatar;
	private CheckBox chk1,chk2,chk3,chk4,chk5;
	private BaiduMap mBaiduMap;
	/**
	 * orderId comes from the launching intent. driverId is assigned only when the server reply
	 * includes driver info.
	 */
	private String orderId,driverId;
	
	/**
	 * These overlay options are filled by drawHistoryTrack and added to the map by addMarker.
	 * resetMarker nulls them so that addMarker's null checks skip them.
	 */
	private MarkerOptions startMarker = null;
	private MarkerOptions endMarker = null;
	public PolylineOptions polyline = null;
	private MarkerOptions markerOptions = null;
	
	protected OnTrackListener trackListener = null;
	/**
	 * Camera update fitted to the first and last track points, animated by addMarker.
	 */
	private MapStatusUpdate msUpdate = null;
	private BitmapDescriptor bmStart;
	private BitmapDescriptor bmEnd;
	private RoutePlanSearch mSearch = null;
	/**
	 * Set in setData from the order's start and end coordinates and used only by the
	 * driving-search fallback in drawHistoryTrack.
	 */
	private PlanNode sNode = null;
	private PlanNode eNode = null;
	private TextView tvDetail;
	private TextView header_left_btn, header_right_btn;
	/**
	 * Written by the download thread in setIvAvatar and read by the main-thread handler after that
	 * thread sends SET_IVATAR.
	 */
	private Bitmap myBitmap;
	private String headerUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		AppManager.getAppManager().addActivity(this);
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}

		orderId = getIntent().getStringExtra("orderId");
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// This zoom is temporary: setData later replaces it with bounds that fit the order's start
		// and end points.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15f));

		tvDriver = (TextView) findViewById(R.id.tv_driver_name);
		tvCar = (TextView) findViewById(R.id.tv_car_info);
		tvCost = (TextView) findViewById(R.id.tv_total_cost);
		ivAvatar = (ImageView) findViewById(R.id.iv_driver_logo);

		chk1 = (CheckBox)findViewById(R.id.chk_1);
		chk2 = (CheckBox)findViewById(R.id.chk_2);
		chk3 = (CheckBox)findViewById(R.id.chk_3);
		chk4 = (CheckBox)findViewById(R.id.chk_4);
		chk5 = (CheckBox)findViewById(R.id.chk_5);

		// All five stars share onClick, which maps the view id to a star count.
		chk1.setOnClickListener(ReviewActivity.this);
		chk2.setOnClickListener(ReviewActivity.this);
		chk3.setOnClickListener(ReviewActivity.this);
		chk4.setOnClickListener(ReviewActivity.this);
		chk5.setOnClickListener(ReviewActivity.this);
		
		trackApp = (LocationApplication) getApplication();

		// The listener is registered on the client shared through the application, so
		// history-track callbacks reach this activity. onDestroy unregisters it.
		if (null == trackListener) {
			// 初始化OnTrackListener
			initOnTrackListener();
		}
		trackApp.getClient().setOnTrackListener(trackListener);
		
		// Only starts the network request. The views, map markers and track query are filled in
		// later by the reply through setData.
		initData();
		tvDetail = (TextView)findViewById(R.id.tv_detail_label);
		tvDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReviewActivity.this,OrderDetailActivity.class);
				intent.putExtra("orderId",orderId);
				startActivity(intent);
			}
		});
		// 初始化路线规划检索实例
		mSearch = RoutePlanSearch.newInstance();
		// Driving results arrive in onGetDrivingRouteResult. The instance must exist before
		// drawHistoryTrack's zero-distance branch runs, and onDestroy destroys it.
		mSearch.setOnGetRoutePlanResultListener(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the track listener so that callbacks from the shared client stop reaching
		// this activity, then releases the route search and the map.
		AppManager.getAppManager().removeAcvtivity(this);
		super.onDestroy();
		trackApp.getClient().setOnTrackListener(null);
		mSearch.destroy();
		mBaiduMap.clear();
		mMapView.onDestroy();
	}
	
	private void initView()
	{
		header_left_btn = (TextView) findViewById(R.id.header_left_btn);
		header_left_btn.setOnClickListener(ReviewActivity.this);
		header_right_btn = (TextView) findViewById(R.id.header_right_btn);
		header_right_btn.setOnClickListener(ReviewActivity.this);
	}
	
	private void initData()
	{
		getOrderDetail();
	}
	
	private void getOrderDetail()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		// POSTs the orderId. The reply's data object carries four JSON sub-objects, and each is
		// parsed by Gson into its own model.
		VolleyRequestUtil.AddRequestPost(this, AppConstant.SERVER_URL + "/mobile/getOrderInfo", "",
				params, new VolleyListenerInterface(this) {
					@Override
					public void onMySuccess(JSONObject result)
					{
						try {
							int errorCode = result.getInt("errorCode");
							// A non-zero errorCode is ignored without any message. A missing key
							// throws JSONException, which is only printed, so the screen stays
							// empty.
							if (errorCode == 0) {
								String pay = result.getJSONObject("data").get("tabPay").toString();
								String order = result.getJSONObject("data").get("tabOrder").toString();
								OrderInfo orderInfo = new Gson().fromJson(order, OrderInfo.class);
								PayInfo payInfo = new Gson().fromJson(pay, PayInfo.class);
								UserInfo driverInfo = new Gson().fromJson(
										result.getJSONObject("data").get("driverTabUser").toString(),
										UserInfo.class);
								CarInfo carInfo = new Gson().fromJson(
										result.getJSONObject("data").get("tabcar").toString(), CarInfo.class);
								setData(orderInfo, payInfo, driverInfo, carInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(mContext, R.string.network_checked, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void setData(OrderInfo orderInfo,PayInfo payInfo,UserInfo driverInfo,CarInfo carInfo)
	{
		// An order with status 6 hides the save button, shows the stored evaluation, and makes the
		// stars non-clickable so that onClick never fires for them.
		if(orderInfo.getOrder_status() == 6){
			this.header_right_btn.setVisibility(View.GONE);
			setStar(orderInfo.getEvaluation());
			chk1.setClickable(false);
			chk2.setClickable(false);
			chk3.setClickable(false);
			chk4.setClickable(false);
			chk5.setClickable(false);
		}
		if(driverInfo != null)
		{
			driverId = orderInfo.getDriver_id();
			tvDriver.setText(driverInfo.getNikename());
			// An empty or null logo leaves the default image. Otherwise the avatar is downloaded
			// on a background thread.
			if (driverInfo.getUser_logo() == null || driverInfo.getUser_logo().isEmpty())
				;
			else {
				try {
					setIvAvatar(driverInfo.getUser_logo());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(carInfo != null)
		{
			tvCar.setText(carInfo.getCar_plate_number()+" "+carInfo.getCar_color()+" "+carInfo.getCar_model());
		}
		if(payInfo!=null)
			tvCost.setText(String.valueOf(payInfo.getOrder_amount()));
		
		long stime = orderInfo.getStart_time();
		long etime = orderInfo.getEnd_time();
		// The stored times are in milliseconds and the trace query takes seconds, e.g.
		// 1500000000123 ms becomes 1500000000. A time of 0 stays 0, which queryHistoryTrack
		// replaces with a default.
		final int start_time = (int) (stime/1000);
		final int end_time = (int) (etime/1000);
		
		// The location arrays hold longitude at index 0 and latitude at index 1, which is the
		// reverse of LatLng's argument order.
		double lat = orderInfo.getStart_poinit_location_real()[1];
		double lon = orderInfo.getStart_poinit_location_real()[0];
		
		double elat = orderInfo.getEnd_point_location_real()[1];
		double elon = orderInfo.getEnd_point_location_real()[0];
		
		LatLng sLatlng = new LatLng(lat, lon);
		LatLng eLatlng = new LatLng(elat, elon);
		// Plain start and end markers. They disappear if drawHistoryTrack later clears the map to
		// draw a track.
		setMap(sLatlng,R.mipmap.icon_start);
		setMap(eLatlng,R.mipmap.icon_end);
		
		// 设置起终点，并按司机查询历史轨迹
		sNode = PlanNode.withLocation(sLatlng);
		eNode = PlanNode.withLocation(eLatlng);
		// The bounds cover both endpoints, so the camera shows the whole trip before any track
		// arrives.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(sLatlng);
		builder.include(eLatlng);
		mBaiduMap.setMapStatus(
				MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		// Asks for processed points (processed = 1) for the order's driver between the order's
		// start and end seconds. The option string is passed to the trace service unchanged.
		queryHistoryTrack(1, "need_denoise=1,need_vacuate=1,need_mapmatch=1,transport_mode=1,radius_threshold=150",
				start_time,end_time,orderInfo.getDriver_id());
	}
	
	private void initOnTrackListener() {

		trackListener = new OnTrackListener() {
			@Override
			public Map<String, String> onTrackAttrCallback(){
				// Attributes handed back to the trace client through this callback.
				Map<String, String> trackAttrs = new HashMap<>();
				trackAttrs.put("orderId", "1234");
				return trackAttrs;
			}

			// 历史轨迹回调
			@Override
			public void onQueryHistoryTrackCallback(String historyTrack) {
				super.onQueryHistoryTrackCallback(historyTrack);
				// Hands the raw JSON reply to showHistoryTrack, which parses it and decides
				// whether to draw.
				showHistoryTrack(historyTrack);
			}

			@Override
			public void onQueryDistanceCallback(String arg0) {
				try {
					org.json.JSONObject dataJson = new org.json.JSONObject(
							arg0);
					if (null != dataJson
							&& dataJson.has("status")
							&& dataJson.getInt("status") == 0) {
						double distance = dataJson.getDouble("distance");
						DecimalFormat decimalFormat = new DecimalFormat("#.0");
						trackApp.getmHandler().obtainMessage(
								0,
								"里程 : " + decimalFormat.format(distance)
										+ "米").sendToTarget();
					}
				} catch (org.json.JSONException e) {
					trackApp.getmHandler()
							.obtainMessage(0, "queryDistance回调消息 : " + arg0)
							.sendToTarget();
				}
			}

			@Override
			public void onRequestFailedCallback(String arg0) {

			}

		};

	}
	private void queryHistoryTrack(int processed,String processOption,int start_time,int end_time,String driver_id) {
		int simpleReturn = 0;
		int startTime, endTime;
		int isProcessed = processed;

		// A zero start means 12 hours (43200 s) before now, and a zero end means now.
		if (0 == start_time) {
			startTime = (int) (System.currentTimeMillis() / 1000 - 12 * 60 * 60);
		} else {
			startTime = start_time;
		}
		if (0 == end_time) {
			endTime = (int) (System.currentTimeMillis() / 1000);
		} else {
			endTime = end_time;
		}
		// Only page 1 of size 1000 is requested, so at most the first 1000 points are drawn.
		int pageSize = 1000;
		int pageIndex = 1;
		
		trackApp.getClient().queryHistoryTrack(trackApp.getServiceId(),
				driver_id, simpleReturn, isProcessed, processOption, startTime, endTime,
				pageSize, pageIndex, trackListener);

	}
	private void showHistoryTrack(String historyTrack) {
		Log.d("woc--and",historyTrack);
		// A null parse result or a non-zero status draws nothing. A null point list becomes an
		// empty list, so drawHistoryTrack always gets a non-null list.
		HistoryTrackData historyTrackData = new Gson().fromJson(historyTrack,
				HistoryTrackData.class);
		List<LatLng> latLngList = new ArrayList<>();
		if (historyTrackData != null
				&& historyTrackData.getStatus() == 0) {
			if (historyTrackData.getListPoints() != null) {
				latLngList.addAll(historyTrackData.getListPoints());
			}
			drawHistoryTrack(latLngList, historyTrackData.distance);
		}

	}
	private void drawHistoryTrack(List<LatLng> points, double distance) {
		// The distance is truncated first, so anything under 1 m (e.g. 0.9) counts as no track.
		// The order's endpoints are then sent to a driving search with the distance-first policy.
		if((int)distance == 0)
		{
			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(sNode)
					.to(eNode)
					.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
		}else{
			// A lone point is duplicated so the list reaches the size > 1 drawing branch below and
			// forms a two-point polyline.
			if(points.size() == 1){
				points.add(points.get(0));
			}
			if (null == points || points.size() == 0) {
				trackApp.getmHandler().obtainMessage(0, "当前查询无轨迹点")
						.sendToTarget();
				// With no points, the handler reports it and the overlay fields are nulled, so a
				// later addMarker adds nothing stale.
				resetMarker();
			} else if (points.size() > 1) {
				// 绘制新覆盖物前，清空之前的覆盖物
				mBaiduMap.clear();

				// The bounds use only the first and last points, so intermediate points that lie
				// outside them may fall off screen.
				LatLng llC = points.get(0);
				LatLng llD = points.get(points.size() - 1);
				LatLngBounds bounds = new LatLngBounds.Builder().include(llC)
						.include(llD).build();
				msUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);

				bmStart = BitmapDescriptorFactory
						.fromResource(R.mipmap.icon_start);
				bmEnd = BitmapDescriptorFactory
						.fromResource(R.mipmap.icon_end);

				// 添加起始点图标
				startMarker = new MarkerOptions()
						.position(points.get(points.size() - 1)).icon(bmStart)
						.zIndex(9).draggable(true);

				// 添加终点图标
				endMarker = new MarkerOptions().position(points.get(0))
						.icon(bmEnd).zIndex(9).draggable(true);

				// 添加路线（轨迹）
				polyline = new PolylineOptions().width(10)
						.color(Color.RED).points(points);
				markerOptions = new MarkerOptions();
				markerOptions.flat(true);
				markerOptions.anchor(0.5f, 0.5f);
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.mipmap.icon_gcoding));
				markerOptions.position(points.get(points.size() - 1));

				// Animates the camera to msUpdate and adds the markers and the polyline built
				// above.
				addMarker();

				// The reported distance is truncated to whole metres, e.g. 1523.8 becomes 1523.
				trackApp.getmHandler()
						.obtainMessage(0, "当前轨迹里程为 : " + (int) distance + "米")
						.sendToTarget();
			}
		}
		
	}
	/**
	 * The null checks let this run safely after resetMarker or before any track has been built.
	 * The camera animation takes 2000 ms.
	 */
	protected void addMarker() {
		if (null != msUpdate) {
			mBaiduMap.animateMapStatus(msUpdate, 2000);
		}
		if (null != startMarker) {
			mBaiduMap.addOverlay(startMarker);
		}
		if (null != endMarker) {

			mBaiduMap.addOverlay(endMarker);
		}
		if (null != polyline) {
			mBaiduMap.addOverlay(polyline);
		}
	}
	private void resetMarker() {
		startMarker = null;
		endMarker = null;
		polyline = null;
	}
	
	/**
	 * Adds one marker with the given drawable at the point. It is used for the order's start and
	 * end before the track arrives.
	 */
	private void setMap(LatLng point,int rid) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(rid);
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap);
		mBaiduMap.addOverlay(option);
		
	}
	@Override 
	public void onClick(View v) {
		// The star boxes pass their position as the rating, and the left header button closes the
		// screen.
		switch (v.getId()) { 
		case R.id.header_left_btn:
			finish();
		    break;
		case R.id.header_right_btn:
			saveReview();
			break;
		case R.id.chk_1:
			setStar(1);
			break;
		case R.id.chk_2:
			setStar(2);
			break;
		case R.id.chk_3:
			setStar(3);
			break;
		case R.id.chk_4:
			setStar(4);
			break;
		case R.id.chk_5:
			setStar(5);
			break;
		default: 
		    break; 
		} 
	}
	
	private void clearStars()
	{
		chk1.setChecked(false);
		chk2.setChecked(false);
		chk3.setChecked(false);
		chk4.setChecked(false);
		chk5.setChecked(false);
	}
	
	/**
	 * Every box is cleared, then the first `star` boxes are checked, e.g. 3 checks chk1 to chk3.
	 * Values outside 1 to 5, such as 0, leave every box unchecked.
	 */
	private void setStar(int star)
	{
		clearStars();
		if(star == 1)
		{
			chk1.setChecked(true);
		} else if(star == 2)
		{
			chk1.setChecked(true);
			chk2.setChecked(true);
		} else if(star == 3)
		{
			chk1.setChecked(true);
			chk2.setChecked(true);
			chk3.setChecked(true);
		} else if(star == 4)
		{
			chk1.setChecked(true);
			chk2.setChecked(true);
			chk3.setChecked(true);
			chk4.setChecked(true);
		} else if(star == 5)
		{
			chk1.setChecked(true);
			chk2.setChecked(true);
			chk3.setChecked(true);
			chk4.setChecked(true);
			chk5.setChecked(true);
		}
	}
	
	private void saveReview()
	{
		// The rating is the highest checked box, scanned from 5 down. If no box is checked, 0 is
		// sent.
		int star = 0;
		if(chk5.isChecked())
			star = 5;
		else if(chk4.isChecked())
			star = 4;
		else if(chk3.isChecked())
			star = 3;
		else if(chk2.isChecked())
			star = 2;
		else if(chk1.isChecked())
			star = 1;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", LocationApplication.uid);
		params.put("order_id", this.orderId);
		params.put("evaluation",String.valueOf(star));
		// Sends the rider uid held by the application, the order id and the rating.
		VolleyRequestUtil.RequestPost(this, AppConstant.SERVER_URL + "/mobile/setUserEvaluation", "", params,
				new VolleyListenerInterface(this) {
					@Override
					public void onMySuccess(JSONObject result)
					{
						try {
							int errorCode = result.getInt("errorCode");
							// On errorCode 0 the server's message is shown and the screen closes.
							// Any other code keeps the screen open with no feedback.
							if (errorCode == 0) {
								Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}
	
	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0){
	}
	
	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {
		
	}
	
	@Override 
	public void onGetDrivingRouteResult(DrivingRouteResult result){ 

		// Only the first returned route line is drawn. The overlay also becomes the map's marker
		// click listener, and the camera zooms to span the route.
		if (result != null && result.getRouteLines() != null && result.getRouteLines().size() > 0 ) {
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}
	
	    /**
	     * Replaces the default route icons: start and terminal use the null_trans drawable, and
	     * intermediate nodes use up_white.
	     */
	    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.null_trans);
        }
        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.null_trans);
        }
        @Override
        public BitmapDescriptor getNodeMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.up_white);
        }
    }

    @Override
	public void onGetIndoorRouteResult(IndoorRouteResult arg0) {
		
	}
	
	@Override
	public void onGetBikingRouteResult(BikingRouteResult arg0) {
		
	}
	
	/**
	 * The ordinal of each constant is used as Message.what, and the handler maps it back through
	 * values()[what].
	 */
	private enum handler_key 
	{
		SET_IVATAR,
	};

	/**
	 * Created at field initialisation on the main thread, so handleMessage runs on the UI thread
	 * where setting the ImageView is allowed. A what outside the enum throws, and the empty catch
	 * swallows it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (handler_key.values()[msg.what]) {
				case SET_IVATAR:
					ivAvatar.setImageBitmap(myBitmap);
					break;
				default:
					break;
				}
			} catch (Exception e) { 
			}
		}
	};

	/**
	 * Stores the path in headerUrl, then downloads FILE_URL plus src off the main thread so the
	 * network read does not block the UI.
	 */
	private void setIvAvatar(String src) throws Exception
	{
		this.headerUrl = src;
		new Thread() {
            public void run() {
                // try-with-resources closes the stream even when decoding fails. If the data can't
                // be decoded, decodeStream yields null and the handler sets a null bitmap.
                try (InputStream in = new URL(AppConstant.FILE_URL + src).openStream()) {
                    ReviewActivity.this.myBitmap = BitmapFactory.decodeStream(in);
                    handler.sendEmptyMessage(handler_key.SET_IVATAR.ordinal());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
	}
}

/*
 * An Android service that holds the app's server endpoints and recovers requests that fail because
 * the session expired. Callers put RequestParams into a TaskContext, set its state to a task id,
 * and hand it to enqueue or requestFresh. Both methods add the language and app-type parameters
 * and push the context onto the shared taskQueue, and initRequestEntities maps each task id to a
 * URL, a response class and an HTTP method. checkResponse turns a session-expired status into
 * error 302. interceptError answers that code by logging in again from stored credentials and
 * parking the failed task in pendingTask. When a login reply succeeds, onMessage saves the user
 * and session, syncs the stored baby id and re-enqueues the parked task.
 */
package com.calbenex.diapersapp.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.AdvertEntity;
import com.calbenex.diapersapp.entity.AlgorithmEntity;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.ComfortableEntity;
import com.calbenex.diapersapp.entity.DataDayEntity;
import com.calbenex.diapersapp.entity.DataTimesListEntity;
import com.calbenex.diapersapp.entity.GoodsListEntity;
import com.calbenex.diapersapp.entity.LoginEntity;
import com.calbenex.diapersapp.entity.RegisteCodeEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.TimesVersionEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.UserInfoListEntity;
import com.calbenex.diapersapp.entity.VersionEntity;
import com.calbenex.diapersapp.entity.WeekReportListEntity;
import com.calbenex.diapersapp.entity.push.PushContentEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.lib.net.util.RequestEntity;
import com.calbenex.lib.net.util.RequestParams;
import com.calbenex.lib.service.BaseRequestService;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.task.TaskContext;
import com.calbenex.lib.util.CommException;
import com.calbenex.lib.util.FileCache;
import com.calbenex.lib.util.JsonUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import org.json.JSONObject;

public class RequestService extends BaseRequestService {
	/**
	 * The URLs below are concatenated once, when the class is initialised. Reassigning serverUrl
	 * later does not change them. The system property "diapers.server" (e.g.
	 * "http://127.0.0.1:8080/") points them, and the feedback webhook, at another host.
	 */
	public static String serverUrl = System.getProperty("diapers.server", "https://api.service.example/");
	public static String serviceUrl = serverUrl + "setting/service.do?";
	public static String aboutUrl = serverUrl + "setting/aboutD.do?";
	public static String questionsUrl = serverUrl+"setting/questions.do?";
	public static String useHelpUrl = serverUrl+"setting/useHelp.do?";
	public static String inviteUrl = serverUrl + "invite.do?";
	public static String healthUrl = serverUrl+"health.do?";

	public static String groupHelpUrl = serverUrl + "setting/groupHelp.do?";

	/**
	 * The shop links do not start from serverUrl, so the diapers.server property leaves them
	 * unchanged.
	 */
	public static String shopUrl = "https://store.vendor.example/";
	public static String taobaoShopUrl = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=000000000";

	/**
	 * The phone-setting pages end in "?", so a query string such as the output of
	 * getCommonParams() can follow directly.
	 */
	public static String phoneSettingUrl = serverUrl + "phoneSetting/index.html?";
	public static String colorOsSettingUrl = serverUrl + "phoneSetting/ColorOS/index.html?";
	public static String miuiSettingUrl = serverUrl + "phoneSetting/MIUI/index.html?";
	public static String flymeSettingUrl = serverUrl + "phoneSetting/Flyme/index.html?";
	public static String emuiSettingUrl = serverUrl + "phoneSetting/EMUI/index.html?";
	public static String galaxySettingUrl = serverUrl + "phoneSetting/Galaxy/index.html?";
	public static String vivoSettingUrl = serverUrl + "phoneSetting/vivo/index.html?";

	private static String webhookUrl = (System.getProperty("diapers.server") != null ? serverUrl + "hooks/"
			: "https://hooks.pubu.im/") + "services/WEBHOOK_TOKEN";

	public static String productSiteUrl = "https://www.product-one.example/";

	public static String brandSiteUrl = "https://www.product-two.example/";

	/**
	 * 启动请求服务
	 * @param context
	 */
	public static void startRequestService(Context context) {
		// Any exception from startService is printed and swallowed, so callers never see a failure
		// to start.
		try {
			context.startService(new Intent(context, RequestService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context's result must be a RequestParams, or the cast throws ClassCastException. The
	 * params are changed in place, so the caller's object gains locate and appType.
	 */
	public static void enqueue(TaskContext taskContext){
		RequestParams requestParams = (RequestParams) taskContext.getResult();
		requestParams.put("locate", getLocale()); //设置语言
		requestParams.put("appType", String.valueOf(AppConfig.getCurrentType().index));
		LogUtils.info("RequestService","Request ID:" + taskContext.getState());
		taskQueue.add(taskContext);
	}

	/**
	 * Holds one request to resend after an automatic login. A second 302 that arrives before the
	 * login reply overwrites it, so only the latest failed request is retried.
	 */
	private TaskContext pendingTask = null;
	/**
	 * Baby id read from preferences when a 302 is intercepted, then compared in onMessage against
	 * the id returned by login.
	 */
	private int lastBabyId;

	private void requestLogin(String areaCode, String phone, String password) { //自动登录
		RequestParams requestParams = new RequestParams();
		// areaCode is omitted when StringUtils reports it empty. The email login path passes null
		// here.
		if(!StringUtils.isEmpty(areaCode))
			requestParams.put("areaCode", areaCode);
		requestParams.put("phone", phone);
		requestParams.put("password", password);
		requestParams.put("stype", "1");
		requestParams.put("platform", "android");

		TaskContext taskContext = new TaskContext(this);
		// State 1 selects the login endpoint. onMessage uses the same type to recognise the
		// reply.
		taskContext.setState(1);
		taskContext.setResult(requestParams);

		enqueue(taskContext);
	}

	/**
	 * 手动刷新：补充公共参数并清除该请求的缓存，然后发送
	 * @param taskContext
	 */
	public static void requestFresh(TaskContext taskContext) {
		RequestParams requestParams = (RequestParams) taskContext.getResult();
		requestParams.put("locate", getLocale());
		requestParams.put("appType", String.valueOf(AppConfig.getCurrentType().index));
		// The common parameters are added before the cache is cleared, so the key being removed
		// includes them, just as it would for any request sent through enqueue.
		clearCache(taskContext);
		taskQueue.add(taskContext);
	}

	/**
	 * Cached responses are keyed by endpoint URL plus the parameters' toString(). This does
	 * nothing if the context is null, its state has no registered entity, the cache manager is
	 * null, or the params are null.
	 */
	private static void clearCache(TaskContext taskContext) {
		if(taskContext!=null) {
			if(requestEntities.containsKey(taskContext.getState())) {
				RequestEntity re = requestEntities.get(taskContext.getState());
				FileCache fileCache = MainApplication.getInstance().getCacheManager();
				if(fileCache!=null) {
					RequestParams requestParams = (RequestParams) taskContext.getResult();
					if(requestParams!=null) {
						LogUtils.info("RequestService","clean cache:"+re.getUrl() + requestParams.toString());
						fileCache.remove(re.getUrl() + requestParams.toString());
					}
				}
			}
		}
	}

	/**
	 * The result has the form "locate=zh_CN&appType=" followed by the index of the current app
	 * type.
	 */
	public static String getCommonParams(){
		String url = "locate="+getLocale();
		String appType = "&appType="+AppConfig.getCurrentType().index;
		url += appType;
		return url;
	}

	/**
	 * A stored "en" (Locale.ENGLISH) gives "en_US" and a stored "zh_TW" gives "zh_TW". Any other
	 * stored value, such as "fr", falls through to "zh_CN", even on a non-domestic build. Only
	 * when nothing is stored does the non-domestic build get "en_US".
	 */
	public static String getLocale(){
		String value = PrefsUtils.getString(MainApplication.getInstance(), "language", "");
		if(!StringUtils.isEmpty(value)) {
			if(value.equals(Locale.ENGLISH.toString())){
				return "en_US";
			}else if(value.equals(Locale.TRADITIONAL_CHINESE.toString())){
				return "zh_TW";
			}
		}else if(!AppConfig.isDomestic()){
			return "en_US";
		}
		return "zh_CN";
	}
	
	/**
	 * Each key is the task id that a TaskContext carries as its state, and enqueue and clearCache
	 * look entries up by that id. Some entries pass true and an extra number as the last
	 * arguments, while the rest pass false.
	 */
	@Override
	public void initRequestEntities() {
		//获取短信验证码
		requestEntities.put(3,new RequestEntity(
				serverUrl + "mobile/registerPhone.do?", RegisteCodeEntity.class,RequestEntity.RequestType.GET, false));
        //用户注册第一步
		requestEntities.put(2, new RequestEntity(serverUrl + "mobile/register1.do?", LoginEntity.class, RequestEntity.RequestType.POST, false));
		//用户注册第二步
		requestEntities.put(7, new RequestEntity(serverUrl + "mobile/register2.do?", LoginEntity.class, RequestEntity.RequestType.GET, false));
		//用户登录接口
		requestEntities.put(1, new RequestEntity(serverUrl + "mobile/login.do?",LoginEntity.class,RequestEntity.RequestType.POST, false));
		//修改密码
		requestEntities.put(4, new RequestEntity(serverUrl + "m/uif/user/resetPwd.do?", SimpleResultEntity.class,RequestEntity.RequestType.GET, false));
		//修改头像
		requestEntities.put(13, new RequestEntity(serverUrl + "m/uif/user/updateHeadPic.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));
		//修改昵称接口
		requestEntities.put(14, new RequestEntity(serverUrl + "m/uif/user/updateUserName.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));
		//忘记密码，重置密码
		requestEntities.put(5, new RequestEntity(serverUrl + "mobile/forgetPwd2.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));
		//忘记密码，获取短信验证码
		requestEntities.put(6, new RequestEntity(serverUrl + "mobile/forgetPwd.do?", RegisteCodeEntity.class, RequestEntity.RequestType.GET, false));

		//获取当前宝宝详情
		requestEntities.put(8, new RequestEntity(serverUrl + "m/baby/detail.do?", BabyEntity.class, RequestEntity.RequestType.GET, false));
		//修改角色
		requestEntities.put(16, new RequestEntity(serverUrl + "m/uif/user/updateRelation.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));
		//添加宝宝之加入，搜索宝宝
		requestEntities.put(9, new RequestEntity(serverUrl + "m/baby/join.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));
		//删除小孩信息
		requestEntities.put(10, new RequestEntity(serverUrl + "m/baby/delete.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));
		//获取同群组家人信息列表
		requestEntities.put(11, new RequestEntity(serverUrl + "m/baby/group.do?",UserInfoListEntity.class, RequestEntity.RequestType.GET, false));
		//版本更新
		requestEntities.put(12, new RequestEntity(serverUrl + "open/version/downLoadUrl.do?", SimpleResultEntity.class,RequestEntity.RequestType.GET, true, 1000*10));
		//添加宝宝之退出
		requestEntities.put(15, new RequestEntity(serverUrl + "m/baby/drop.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));

		//广告
		requestEntities.put(40, new RequestEntity(serverUrl + "open/ad/getAll.do?", AdvertEntity.class, RequestEntity.RequestType.GET, false));
		//商城-商品列表
		requestEntities.put(41, new RequestEntity(serverUrl + "open/mall/productCls/getAllWithP.do?", GoodsListEntity.class, RequestEntity.RequestType.GET, true, 60));

		//上传实时数据
		requestEntities.put(20, new RequestEntity(serverUrl + "m/record/realTime/fileUpload.do?", SimpleResultEntity.class, RequestEntity.RequestType.POST, false));
		//获取时段数据列表
		requestEntities.put(21, new RequestEntity(serverUrl + "m/record/timesData/search.do?", DataTimesListEntity.class, RequestEntity.RequestType.GET,true, 6000));
		// Id 28 points at the same endpoint as 21, so two callers can fetch the same data and tell
		// their replies apart by task id.
		requestEntities.put(28, new RequestEntity(serverUrl + "m/record/timesData/search.do?", DataTimesListEntity.class, RequestEntity.RequestType.GET,true, 6000));
		//获取日数据列表
		requestEntities.put(22, new RequestEntity(serverUrl + "m/record/dayData/search.do?", DataDayEntity.class, RequestEntity.RequestType.GET, true, 6000));
		//获取时段数据统计
		requestEntities.put(23, new RequestEntity(serverUrl + "m/record/timesData/searchCount.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, true, 6000));
		//获取日数据统计
		requestEntities.put(24, new RequestEntity(serverUrl + "m/record/dayData/searchCount.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, true, 6000));

		//新增舒适度
		requestEntities.put(25, new RequestEntity(serverUrl + "m/comfort/add.do?", SimpleResultEntity.class, RequestEntity.RequestType.POST, false));
		//查询最新的舒适版本
		requestEntities.put(26, new RequestEntity(serverUrl + "m/comfort/newV.do?", ComfortableEntity.class, RequestEntity.RequestType.GET, false));
		//查询最新的时段版本
		requestEntities.put(27, new RequestEntity(serverUrl + "m/record/timesData/lastVersion.do?", TimesVersionEntity.class, RequestEntity.RequestType.GET, false));

		//用户反馈
		requestEntities.put(61, new RequestEntity(serverUrl + "open/fb/add.do?", SimpleResultEntity.class, RequestEntity.RequestType.POST, false));
		//版本更新
		requestEntities.put(60, new RequestEntity(serverUrl + "open/version/getNewSystemVersion.do?", VersionEntity.class,RequestEntity.RequestType.GET, false));

		//文件上传
		requestEntities.put(100, new RequestEntity(serverUrl + "ajaxfile/fileUpload.do?", SimpleResultEntity.class, RequestEntity.RequestType.POST, false));
		// Id 101 is a second upload endpoint alongside 100, also sent as POST.
		requestEntities.put(101, new RequestEntity(serverUrl + "ajaxfile/picUpload.do?", SimpleResultEntity.class, RequestEntity.RequestType.POST, false));
		//宝宝监测添加或修改监测设备号
		requestEntities.put(120, new RequestEntity(serverUrl + "m/dev/upDev.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));

		//获取推送消息
		requestEntities.put(150, new RequestEntity(serverUrl + "push/onlineNotice.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));
		//发送推送消息
		requestEntities.put(151, new RequestEntity(serverUrl + "push/pushMsg.do?", SimpleResultEntity.class, RequestEntity.RequestType.POST, false));
		//上传位置
		requestEntities.put(152, new RequestEntity(serverUrl + "m/userLocation/add.do?", SimpleResultEntity.class, RequestEntity.RequestType.POST, false));

		//查询宝宝健康周报
		requestEntities.put(161, new RequestEntity(serverUrl + "m/babyHealthWeekly/lByModel.do?", WeekReportListEntity.class, RequestEntity.RequestType.GET,true, 1000*60));
		//请求各指标-各等级分值及人群分布
		requestEntities.put(160, new RequestEntity(serverUrl + "m/babyHealthWeekly/getWeekly.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));

		//用户配置管理
		requestEntities.put(62, new RequestEntity(serverUrl + "m/userConfig/add.do?", SimpleResultEntity.class, RequestEntity.RequestType.POST, false));

		//退出登录
		requestEntities.put(153, new RequestEntity(serverUrl + "mobile/logout.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));

		//webhook消息
		requestEntities.put(63, new RequestEntity(webhookUrl, SimpleResultEntity.class, RequestEntity.RequestType.POST, false));
		// Ids 63 and 64 both post to the webhook URL built at class initialisation.
		requestEntities.put(64, new RequestEntity(webhookUrl, SimpleResultEntity.class, RequestEntity.RequestType.POST, false));

		//Email注册
		requestEntities.put(180, new RequestEntity(serverUrl + "mobile/registerEmail.do?", LoginEntity.class, RequestEntity.RequestType.POST, false));
		//Email验证码
		requestEntities.put(181, new RequestEntity(serverUrl + "mobile/forgetPwdToEmail.do?", SimpleResultEntity.class, RequestEntity.RequestType.GET, false));

		//首页的推送消息
		requestEntities.put(200, new RequestEntity(serverUrl + "m/messageStatus/lByModel.do?", PushContentEntity.class, RequestEntity.RequestType.GET, false));

		//算法参数更新
		requestEntities.put(300, new RequestEntity(serverUrl + "open/version/alg.do?", AlgorithmEntity.class, RequestEntity.RequestType.POST, false));

	}

	/**
	 * Only replies to task 151 are forwarded, to MsgUtils. All other results get no extra handling
	 * here.
	 */
	@Override
	protected void onRequestResult(TaskMessage taskMessage) {
		//推送消息回调的处理
		if(taskMessage.taskId == 151){
			MsgUtils.getInstance().onTaskResult(taskMessage);
		}
	}

	@Override
	public boolean checkResponse(JSONObject jsonObject) throws CommException {
		// A reply without a "status" field defaults to the success status and is accepted. A
		// non-numeric status makes Integer.parseInt throw NumberFormatException.
		String strError = JsonUtils.getString(jsonObject, "status", "" + AppConfig.successStatus);
		int errorCode = Integer.parseInt(strError);
		if(errorCode==AppConfig.successStatus) {
			// The check order matters. First success returns true; next the session-expired status
			// throws code 302, which interceptError answers. Any other status of zero or below
			// throws code 400, and any other positive status returns false.
			return true;
		}else if((errorCode - AppConfig.sessionExpiredStatus) == 0) {
			//会话过期，需要重新登录
			throw new CommException("time exception " + errorCode, 302);
		}else  if(errorCode<=0){
			throw new CommException("unknow exception " + errorCode, 400);
		}
		return false;
	}

	@Override
	public void release() {
		// This empties the endpoint map, so no task id resolves after release until
		// initRequestEntities runs again.
		requestEntities.clear();
		stopSelf();
	}


	@Override
	public void onMessage(TaskMessage taskMessage, Object... objects) {
		// The base class handles the message first. This method then acts only on results with
		// code 1000.
		super.onMessage(taskMessage, objects);
		if(taskMessage.resultCode!=1000) {
			return;
		}
		// 自动登录成功后同步用户信息并重发之前的请求
		if(taskMessage.taskId==1) {
			// A successful login reply with a null entity or null user is logged as a failure. In
			// that case pendingTask is kept, not resent.
			LoginEntity loginEntity = (LoginEntity)taskMessage.result;
			if(loginEntity!=null && loginEntity.getUser()!=null){
				UserInfoEntity userInfoEntity = loginEntity.getUser();
				MainApplication.getInstance().saveUserInfo(userInfoEntity);
				MainApplication.getInstance().setSessionId(loginEntity.getSessionId());

				// Worked example: if lastBabyId is 5 and the server returns 0, the stored id
				// becomes 0 and the baby info is cleared. If it returns 7, the stored id becomes 7
				// and UPDATE_BABY_INFO is posted. If it returns 5, nothing changes.
				if(lastBabyId != userInfoEntity.getBabyId()){ //同步UserInfo的宝宝信息
					PrefsUtils.putInt(RequestService.this, "baby_id", userInfoEntity.getBabyId());
					if(userInfoEntity.getBabyId()==0){  //没有宝宝了
						clearBabyInfo();
					}else {
						EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, null));
					}
				}
				// The parked request's cache entry is cleared first so it is sent again, not
				// answered from cache. The slot is then emptied so the request is resent only
				// once.
				if(pendingTask!=null){  //重发之前的request
					clearCache(pendingTask); //清除缓存
					enqueue(pendingTask);
					pendingTask = null;
				}
			}else {
				LogUtils.error(TAG, "auto login fail! " + taskMessage.errorMsg);
			}
		}
	}

	private void clearBabyInfo() {
		// This resets the stored id and posts a refresh, then removes the relation and baby id
		// from the current user and saves it.
		PrefsUtils.putInt(getApplicationContext(), "baby_id", 0);
		EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_BABY_INFO, null));

		UserInfoEntity userInfoEntity = MainApplication.getInstance().getCurrentUser();
		userInfoEntity.setRelation(null);
		userInfoEntity.setBabyId(0);
		MainApplication.getInstance().saveUserInfo(userInfoEntity);
	}

	@Override
	public boolean interceptError(int taskType, int errorCode, TaskContext taskContext) {
		// 拦截302消息，先请求登录，后继续发起请求
		if(errorCode== 302) {
			// Credentials are read from preferences: a third-party login flag, phone, email, and
			// the password stored under "mid".
			boolean islogin = PrefsUtils.getBoolean(RequestService.this, "login_third", false);
			String mobile = PrefsUtils.getString(RequestService.this, "phone");
			String password = PrefsUtils.getString(RequestService.this, "mid");
			String email = PrefsUtils.getString(RequestService.this, "email");
			// The baby id is captured before logging in so onMessage can tell whether the
			// server's user now points at a different baby.
			lastBabyId = PrefsUtils.getInt(getApplicationContext(), "baby_id", 0);
			// Third-party login takes priority over stored phone or email credentials.
			if(islogin) {
				String thirdIcon = PrefsUtils.getString(RequestService.this, "third_icon", "");
				String thirdName = PrefsUtils.getString(RequestService.this, "third_name", "");
				String thirdId = PrefsUtils.getString(RequestService.this, "third_userid", "");
				String plat = PrefsUtils.getString(RequestService.this, "plat", "");
				RequestHelper.bindThirdPlatform(this, thirdId, thirdName, thirdIcon, plat);
			}else if(AppConfig.isDomestic() && !StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(password)) {
				//国内版本
				requestLogin("86", mobile, password);
			}else if(AppConfig.isDomestic()){
				// On a domestic build without a stored phone and password, the error is reported
				// as handled and pendingTask is left unchanged.
				return true;
			}else {
				//国外版本
				int type = PrefsUtils.getInt(RequestService.this, "login_type", 0);
				// login_type 0 logs in by phone with the stored country_code, which defaults to
				// "86". Type 1 logs in by email with no area code.
				if (type == 0 && !StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(password)) {
					String code = PrefsUtils.getString(RequestService.this, "country_code", "86");
					requestLogin(code, mobile, password);
				} else if (type == 1 && !StringUtils.isEmpty(email) && !StringUtils.isEmpty(password)) {
					requestLogin(null, email, password);
				}
			}
			// The failed request is parked so onMessage can resend it once the login reply
			// arrives. Returning true marks the 302 as handled here.
			pendingTask = taskContext;
			return true;
		}
		// Every error code other than 302 is left to the base class.
		return false;
	}

	@Override
	public boolean canStop() {
		// This always reports that the service may stop.
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound. Clients only start it and feed it
		// through the static queue.
		return null;
	}
}

/*
 * Each public method turns its arguments, plus some values read from shared preferences (baby id,
 * user id, MAC address, location), into a RequestParams map. It then wraps that map in a
 * TaskContext holding the caller's TaskCallback and hands it to RequestService.enqueue. The
 * integer passed to setState is the only thing that tells one request kind from another, so it
 * must stay in step with whatever RequestService maps it to. Some codes are shared, 1 by phone
 * login and third-party bind and 7 by both baby updates, and those pairs differ only by their
 * extras map. Extras ride on the TaskContext beside the parameters and are not put into
 * RequestParams here.
 */
package com.calbenex.diapersapp.request;

import android.content.Context;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.AlgorEntity;
import com.calbenex.diapersapp.entity.AppType;
import com.calbenex.diapersapp.entity.ConfigEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.push.ConditionEntity;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.util.TaskUtils;
import com.calbenex.lib.net.util.RequestParams;
import com.calbenex.lib.task.TaskCallback;
import com.calbenex.lib.task.TaskContext;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds the parameters of each server request and queues it on {@link RequestService}.
 */
public class RequestHelper {

    /**
     * The area code is added only when it is non-empty, which is how loginByEmail, passing null,
     * sends a login with no areaCode key at all. The extras entry "third" = "0" is what separates
     * this request from bindThirdPlatform, which reuses state 1 with "third" = "1".
     */
    public static void loginByPhone(TaskCallback callback, String areaCode,
            String phone, String pwd) {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(areaCode)) {
            params.put("areaCode", areaCode);
        }
        params.put("phone", phone);
        params.put("password", pwd);
        params.put("platform", TaskUtils.getPlatform(MainApplication.getInstance()));
        params.put("stype", "1");
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("third", 0+"");
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(1);
        taskContext.setResult(params);
        taskContext.setExtras(extras);
        RequestService.enqueue(taskContext);
    }

    /**
     * The phone number is sent twice, as phone and as userName, and the one password fills both
     * password and rePwd, so the two always match. Unlike the login request, this uses the
     * RequestParams(true) constructor.
     */
    public static void registByPhone(TaskCallback callback, String areaCode, String phone,
            String validateCodeStr, String password) {
        RequestParams params = new RequestParams(true);
        if (!StringUtils.isEmpty(areaCode)) {
            params.put("areaCode", areaCode);
        }
        params.put("phone", phone);
        params.put("code", validateCodeStr);
        params.put("userName", phone);
        params.put("password", password);
        params.put("rePwd", password);
        params.put("platform", TaskUtils.getPlatform(MainApplication.getInstance()));
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(2);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * State 3 carries the phone and an optional area code; an empty or null areaCode leaves the
     * key out instead of sending it empty.
     */
    public static void requestPhoneCode(TaskCallback callback, String areaCode, String phone) {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(areaCode)) {
            params.put("areaCode", areaCode);
        }
        params.put("phone", phone);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(3);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * It takes the same inputs as requestPhoneCode but queues under state 6, so the reset flow and
     * the registration flow never share a code request.
     */
    public static void requestResetCode(TaskCallback callback, String areaCode, String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        if (!StringUtils.isEmpty(areaCode)) {
            params.put("areaCode", areaCode);
        }
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(6);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * When code is null or empty, an empty parameter set is still queued under state 8; the
     * request is not skipped.
     */
    public static void getBabyDetail(TaskCallback callback, String code) {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(code)) {
            params.put("inviteCode", code);
        }
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(8);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * The first argument goes out as password and the second fills both newPwd and rePwd. A caller
     * therefore cannot send a mismatched confirmation.
     */
    public static void changeUserPassword(TaskCallback callback, String pwd,
            String rePwd) {
        RequestParams params = new RequestParams();
        params.put("password", pwd);
        params.put("newPwd", rePwd);
        params.put("rePwd", rePwd);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(4);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * The baby id is read with getInt and no default, unlike quitFamily and getRecords, which pass
     * 0 explicitly. No check for a missing id is made before queueing. The extras type "-1" is the
     * same marker getVersionData uses.
     */
    public static void getLatestDataVersion(TaskCallback callback) {
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("type", "-1");
        RequestParams params = new RequestParams();
        params.put("babyId", "" + PrefsUtils.getInt(MainApplication.getInstance(), "baby_id"));
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(27);
        taskContext.setResult(params);
        taskContext.setExtras(extras);
        RequestService.enqueue(taskContext);
    }

    /**
     * The time range and the id range stay in extras only; the server receives just the file and
     * stype. The catch exists because RequestParams.put with a File declares
     * FileNotFoundException, since constructing a File throws nothing. When it fires, the trace is
     * printed, nothing is queued and the callback is never reached.
     */
    public static void uploadRecords(TaskCallback callback, String filePath,
            int type, long startTime, long endTime, int startId, int endId) {
        try {
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("type", type + "");
            extras.put("startTime", startTime + "");
            extras.put("endTime", endTime + "");
            extras.put("startId", startId + "");
            extras.put("endId", endId + "");
            RequestParams params = new RequestParams();
            File file = new File(filePath);
            params.put("fileUpload", file);
            params.put("stype", type + "");
            TaskContext taskContext = new TaskContext(callback);
            taskContext.setState(20);
            taskContext.setResult(params);
            taskContext.setExtras(extras);
            RequestService.enqueue(taskContext);
            // The log line runs after enqueue, so it appears only when the file was accepted by
            // put.
            LogUtils.debug("RequestHelper", "SynchService upload file " + params.toString() + " " + startId + "---" + endId);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * relateFile is attached only when stype is 2. For any other stype the fileUrl argument is
     * ignored, even if it is non-null.
     */
    public static void sendPersonalSuggest(TaskCallback callback, int stype, String content, String contactInfo, int userId, String fileUrl) {
        RequestParams params = new RequestParams();
        params.put("stype", stype + "");
        params.put("content", content);
        params.put("contactInfo", contactInfo);
        params.put("userId", userId + "");

        if (stype == 2) {
            params.put("relateFile", fileUrl);
        }
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(61);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }


    /**
     * The request is built from bracketed keys such as attachments[0][title], so every field
     * belongs to attachment index 0. entity must be non-null, because its getters are called
     * without a check.
     */
    public static void sendSuggestReport(TaskCallback callback, int type, String content, String contakInfo, UserInfoEntity entity, String fileUrl) {
        RequestParams params = new RequestParams();
        // 文本内容
        params.put("text", "反馈内容：" + content);
        // The title depends on type. Type 1 gives a product-suggestion title and type 2 gives a
        // program-error title that also holds fileUrl. Every other value, for example 0 or 3,
        // falls to the "other" title.
        String titleContent = null;
        if (type == 1) {
            titleContent = "反馈内容-产品建议：" + content;
        }
        else if (type == 2) {
            titleContent = "反馈内容-程序错误：" + content + ", 错误文件链接：" + fileUrl;
        }
        else {
            titleContent = "反馈内容-其他：" + content;
        }
        params.put("attachments[0][title]", titleContent);
        // The user's name, address, baby id and phone are joined into one description string. A
        // null getter result is appended as the text "null" by Java string concatenation.
        String descContent = "用户信息：" + entity.getName() + ", 地址：" + entity.getAddress()
                + ", 宝宝id：" + entity.getBabyId() + ", 联系方式：" + entity.getPhone();
        params.put("attachments[0][description]", descContent);

        // The color is "error" for every type, not only for type 2.
        params.put("attachments[0][color]", "error");


        params.put("displayUser[name]", "示例应用反馈：" + entity.getName());
        params.put("displayUser[avatarUrl]", entity.getHeadPic());
        // Only the program-error type adds the file link as the attachment url, on top of
        // repeating it in the title.
        if (type == 2) {
            params.put("attachments[0][url]", fileUrl);
        }

        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(63);
        taskContext.setResult(params);

        RequestService.enqueue(taskContext);
    }

    /**
     * This follows the same shape as uploadRecords but uses the key picUpLoad and state 101. There
     * is no existence check here, unlike uploadFile, so a missing file depends entirely on what
     * put throws.
     */
    public static void uploadPicture(TaskCallback callback, String filename) {
        try {
            RequestParams params = new RequestParams();
            File file = new File(filename);
            params.put("picUpLoad", file);
            TaskContext taskContext = new TaskContext(callback);
            taskContext.setState(101);
            taskContext.setResult(params);
            RequestService.enqueue(taskContext);
            LogUtils.debug("RequestHelper", "upload file " + params.toString() + " " + filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default of 0 means that when no baby is stored, babyId "0" is sent instead of the
     * request being skipped.
     */
    public static void quitFamily(TaskCallback callback) {
        RequestParams params = new RequestParams();
        params.put("babyId", "" + PrefsUtils.getInt(MainApplication.getInstance(), "baby_id", 0));
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(10);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * The third-party user id is sent under the phone key, and isThired is fixed to "1". The
     * extras copy every argument and set "third" = "1", which distinguishes this request from
     * loginByPhone under the shared state 1.
     */
    public static void bindThirdPlatform(TaskCallback callback, String userId, String userName, String headPic, String plat) {
        RequestParams params = new RequestParams(true);
        params.put("phone", userId);
        params.put("userName", userName);
        params.put("headPic", headPic);
        params.put("thiredPlatform", plat);
        params.put("platform", TaskUtils.getPlatform(MainApplication.getInstance()));
        params.put("isThired", "1");

        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("third", 1 + "");
        extras.put("userId", userId);
        extras.put("userName", userName);
        extras.put("headPic", headPic);
        extras.put("plat", plat);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(1);
        taskContext.setResult(params);
        taskContext.setExtras(extras);
        RequestService.enqueue(taskContext);
    }

    /**
     * This shares state 7 with updateBabyInfo. The extras flag false marks this head-only update,
     * which sends just id, headPic and name.
     */
    public static void updateBabyHead(TaskCallback callback, String headPic, int id, String name) {
        RequestParams params = new RequestParams(true);
        params.put("id", id + "");
        params.put("headPic", headPic);
        params.put("name", name);
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("flag", false);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(7);
        taskContext.setResult(params);
        taskContext.setExtras(extras);
        LogUtils.debug("RequestHelper", "updateBabyHead " + params.toString());
        RequestService.enqueue(taskContext);
    }

    /**
     * date must be non-null, because getTime is called on it directly; the millisecond value is
     * formatted by DateUtils.formatDate. The device's default zone id, such as "Asia/Shanghai",
     * goes out as timeZone. The extras flag true separates this full update from updateBabyHead
     * under the same state 7.
     */
    public static void updateBabyInfo(TaskCallback callback, int babyId, int sex, Date date, String name, String headPic, String relation) {
        RequestParams params = new RequestParams(true);
        params.put("sex", sex + "");
        params.put("birthday", DateUtils.formatDate(date.getTime()));
        params.put("name", name);
        params.put("id", babyId + "");
        // An empty or null headPic leaves the key out of the request rather than sending it blank.
        if (!StringUtils.isEmpty(headPic)) {
            params.put("headPic", headPic);
        }
        params.put("relation", relation);
        params.put("timeZone", TimeZone.getDefault().getID());
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("flag", true);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(7);
        taskContext.setResult(params);
        taskContext.setExtras(extras);
        LogUtils.debug("RequestHelper", "updateBabyInfo " + params.toString());
        RequestService.enqueue(taskContext);
    }

    public static void updateRelation(TaskCallback callback, String relation) {
        RequestParams params = new RequestParams(true);
        params.put("relation", relation);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(16);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * A stored baby id of 0, or none at all since 0 is the default, makes the method log and
     * return without queueing. In that case the callback is never called.
     */
    public static void getRecords(TaskCallback callback, long sTime, long eTime, int page, int type) {
        if (PrefsUtils.getInt(MainApplication.getInstance(), "baby_id", 0) == 0) {
            LogUtils.error("RequestHelper", "baby id is 0, can not get any data!");
            return;
        }
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("type", type + "");
        extras.put("startTime", sTime + "");
        extras.put("endTime", eTime + "");
        RequestParams params = new RequestParams();
        // Only positive times are sent. With sTime = 0 and eTime = 5000, only params.endTime =
        // "5000" goes out. The extras still keep both values, zeros included.
        if (eTime > 0)
            params.put("params.endTime", eTime + "");
        if (sTime > 0)
            params.put("params.startTime", sTime + "");
        params.put("cPg", page + "");
        // The id is read again here with no default; it passed the check above, so it is non-zero
        // at this point.
        params.put("params.babyId", "" + PrefsUtils.getInt(MainApplication.getInstance(), "baby_id"));
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(28);
        taskContext.setResult(params);
        taskContext.setExtras(extras);
        RequestService.enqueue(taskContext);
    }

    /**
     * There is no baby-id guard here, and endTime and cPg are always sent, even when they are 0.
     */
    public static void getWeekReports(TaskCallback callback, long eTime, int page) {
        RequestParams params = new RequestParams();
        params.put("babyId", String.valueOf(PrefsUtils.getInt(MainApplication.getInstance(), "baby_id")));
        params.put("endTime", String.valueOf(eTime));
        params.put("cPg", String.valueOf(page));
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(161);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * The guard checks the baby id, but the value sent is the user id stored under "id". A user
     * with no baby therefore gets no request even though the parameter itself is user-based.
     */
    public static void getComfortData(TaskCallback callback) {
        if (PrefsUtils.getInt(MainApplication.getInstance(), "baby_id", 0) == 0) {
            LogUtils.error("RequestHelper", "baby id is 0, can not get comfortable data!");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userId", "" + PrefsUtils.getInt(MainApplication.getInstance(), "id"));
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(26);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * Only endTime and the user id are sent. startTime is kept only in extras, and endTime is
     * stored a second time there under the key "time".
     */
    public static void getRecordCount(TaskCallback callback, long startTime, long endTime) {
        if (PrefsUtils.getInt(MainApplication.getInstance(), "baby_id", 0) == 0) {
            LogUtils.error("RequestHelper", "baby id is 0, can not get any data!");
            return;
        }
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("time", "" + endTime);
        extras.put("startTime", "" + startTime);
        RequestParams params = new RequestParams();
        params.put("params.endTime", "" + endTime);
        params.put("params.userId", "" + PrefsUtils.getInt(MainApplication.getInstance(), "id"));
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(23);
        taskContext.setResult(params);
        taskContext.setExtras(extras);
        RequestService.enqueue(taskContext);
    }

    public static void updateUserHeadPic(TaskCallback callback, String headPicName) {
        RequestParams params = new RequestParams(true);
        params.put("headPic", headPicName);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(13);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    public static void updateUserName(TaskCallback callback, String name) {
        RequestParams params = new RequestParams(true);
        params.put("userName", name);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(14);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * Logout carries no parameters; the request is identified by state 153 alone.
     */
    public static void logout(TaskCallback callback) {
        RequestParams params = new RequestParams();
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(153);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    public static void getDownloadUrl(TaskCallback callback) {
        RequestParams params = new RequestParams();
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(12);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * isFroce is added as "1" only when true; when false the key is absent rather than "0". The
     * TaskContext is created before the puts, but setResult receives the same params object
     * afterwards, so every key is included.
     */
    public static void joinFamily(TaskCallback callback, int babyId, String code, String relation, boolean isFroce) {
        RequestParams params = new RequestParams();
        TaskContext taskContext = new TaskContext(callback);
        params.put("inviteCode", code);
        params.put("relation", relation);
        params.put("babyId", babyId + "");
        if (isFroce) {
            params.put("isFroce", "1");
        }
        taskContext.setState(9);
        taskContext.setResult(params);
        LogUtils.debug("RequestHelper", "joinFamily:" + params.toString());
        RequestService.enqueue(taskContext);
    }

    /**
     * A version of 0 or below omits params.dataVersion, so the first fetch asks without a version
     * and page 1 still sends cPg = "1". maxVersion is never sent; it and version are kept in
     * extras only.
     */
    public static void getVersionData(TaskCallback callback, int version, int page, int maxVersion) {
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("type", "-1");
        extras.put("version", version + "");
        extras.put("maxVersion", maxVersion + "");
        RequestParams params = new RequestParams();
        if (version > 0)
            params.put("params.dataVersion", version + "");
        params.put("cPg", page + "");
        params.put("params.babyId", "" + PrefsUtils.getInt(MainApplication.getInstance(), "baby_id"));
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(21);
        taskContext.setResult(params);
        taskContext.setExtras(extras);
        RequestService.enqueue(taskContext);
    }

    public static void getFamilyMembers(TaskCallback callback) {
        RequestParams params = new RequestParams();
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(11);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * The China-specific wrappers, this one and the ones below it, fix the area code to "86" and
     * delegate. The code therefore always reaches the server as areaCode = "86".
     */
    public static void requestChinaResetCode(TaskCallback callback, String phone) {
        requestResetCode(callback, "86", phone);
    }

    public static void resetPasswordByChina(TaskCallback callback, String phone, String code, String pwd) {
        resetPassword(callback, "86", phone, code, pwd);
    }

    public static void registByChina(TaskCallback callback, String phone, String code, String pwd) {
        registByPhone(callback, "86", phone, code, pwd);
    }

    /**
     * Overseas builds log and return, so no request is queued and the callback never fires.
     * Otherwise stype is "1" for DEFAULT and "2" for HENGAN, and every remaining type gets "4".
     */
    public static void checkAppVersion(TaskCallback callback) {
        if (AppConfig.getCurrentType() == AppType.OVERSEAS) {
            LogUtils.error("RequestHelper", "Fail to app version! overseas not app update url");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("stype", AppConfig.getCurrentType() == AppType.DEFAULT ? "1" : AppConfig.getCurrentType() == AppType.HENGAN ? "2" : "4");
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(60);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * The baby id comes from the argument rather than from preferences, so it can target a baby
     * other than the stored one.
     */
    public static void removeFamilyMember(TaskCallback callback, int babyid, int drop) {
        RequestParams params = new RequestParams();
        params.put("babyId", babyid + "");
        params.put("dropId",drop + "");
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(15);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * The key names differ from registration: the code is sent as validateCode and the password as
     * pwd. The one password again fills rePwd, so confirmation always matches.
     */
    public static void resetPassword(TaskCallback callback, String areaCode, String phone, String code, String pwd) {
        RequestParams params = new RequestParams();
        if (!StringUtils.isEmpty(areaCode)) {
            params.put("areaCode", areaCode);
        }
        params.put("phone", phone);
        params.put("validateCode", code);
        params.put("pwd", pwd);
        params.put("rePwd", pwd);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(5);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    public static void requestChinaPhoneCode(TaskCallback callback,
            String userId) {
        requestPhoneCode(callback, "86", userId);
    }

    /**
     * The email doubles as userName. No area code is sent, and state 180 keeps this request apart
     * from phone registration at state 2.
     */
    public static void registerByEmail(TaskCallback callback, String username, String password) {
        RequestParams params = new RequestParams(true);
        params.put("email", username);
        params.put("password", password);
        params.put("rePwd", password);
        params.put("userName", username);
        params.put("platform", TaskUtils.getPlatform(MainApplication.getInstance()));
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(180);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * Only the email is sent, under state 181. No area code or platform is attached.
     */
    public static void sendPasswordResetEmail(TaskCallback dataCallback, String email) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        TaskContext taskContext = new TaskContext(dataCallback);
        taskContext.setState(181);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    public static void loginByChinaPhone(TaskCallback callback, String phone, String pwd) {
        loginByPhone(callback, "86", phone, pwd);
    }

    /**
     * The login goes through the phone path with a null area code, so userId is sent as phone and
     * the second argument as password. stype "1" and "third" = "0" are included as for any phone
     * login.
     */
    public static void loginByEmail(TaskCallback callback, String userId, String validateCodeStr) {
        loginByPhone(callback, null, userId, validateCodeStr);
    }

    /**
     * The condition JSON comes from a fresh AlgorEntity built with no arguments and is sent under
     * the key conditions with state 300.
     */
    public static void sendAlgorCondition(TaskCallback callback, Context context) {
        AlgorEntity entity = new AlgorEntity();
        RequestParams params = new RequestParams(true);
        params.put("conditions", entity.toJsonString());
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(300);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * ConditionEntity is built from the supplied context. Its JSON is logged and then sent under
     * the same conditions key as sendAlgorCondition, but with state 200.
     */
    public static void sendConditionToServer(TaskCallback callback, Context context) {
        ConditionEntity entity = new ConditionEntity(context);
        String content = entity.toJsonString();
        LogUtils.debug("RequestHelper", "update adv condition: " + content);
        RequestParams params = new RequestParams(true);
        params.put("conditions", content);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(200);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * The configuration is built from the application context, not from a caller's context, so it
     * can be called from anywhere. Its JSON is sent under config with state 62.
     */
    public static void uploadUserConfig(TaskCallback callback) {
        Context context = MainApplication.getInstance();
        ConfigEntity entity = new ConfigEntity(context);
        String content = entity.toJsonString();
        LogUtils.debug("RequestHelper", "upload user config: " + content);
        RequestParams params = new RequestParams(true);
        params.put("config", content);
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(62);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * No stored MAC address means an early return with nothing queued. The three id values each
     * fall back to "00" when absent, so a request with a MAC always carries all five keys.
     */
    public static void uploadDeviceInfo(TaskCallback callback) {
        Context context = MainApplication.getInstance();
        String mac = PrefsUtils.getString(context, "mac_address");
        if (StringUtils.isEmpty(mac)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("deviceMac", mac);
        params.put("deviceChannel", PrefsUtils.getString(context, "jinxiao_id", "00"));
        params.put("dealerNo", PrefsUtils.getString(context, "company_id", "00"));
        params.put("retentionNo", PrefsUtils.getString(context, "unspcial_id", "00"));
        params.put("userId", "" + PrefsUtils.getInt(context, "id"));

        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(120);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * The location is uploaded only when location_detail is non-empty; otherwise the method queues
     * nothing and the callback never fires.
     */
    public static void uploadLocation(TaskCallback taskCallback) {
        Context context = MainApplication.getInstance();
        String detail = PrefsUtils.getString(context, "location_detail", "");
        if (!StringUtils.isEmpty(detail)) {
            RequestParams params = new RequestParams(true);
            TaskContext taskContext = new TaskContext(taskCallback);
            params.put("location", detail);
            taskContext.setState(152);
            taskContext.setResult(params);
            RequestService.enqueue(taskContext);
        }

    }

    /**
     * The client id is passed through as given under cId, with state 150 and no check for null or
     * empty.
     */
    public static void bindClientId(TaskCallback taskCallback, String cId) {
        RequestParams params = new RequestParams();
        TaskContext taskContext = new TaskContext(taskCallback);
        params.put("cId", cId);
        taskContext.setState(150);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }

    /**
     * A path that does not exist is skipped silently, so nothing is queued and no error is
     * reported to the callback. The catch covers the checked exception declared by put with a
     * File.
     */
    public static void uploadFile(TaskCallback taskCallback, String filePath) {
        try {
            File file = new File(filePath);
            // only existing files are sent
            if (file.exists()) {
                RequestParams params = new RequestParams();
                params.put("fileUpload", file);
                TaskContext taskContext = new TaskContext(taskCallback);
                taskContext.setState(100);
                taskContext.setResult(params);
                RequestService.enqueue(taskContext);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The store's advert carousel (state 40).
     */
    public static void getAdverts(TaskCallback callback) {
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(40);
        taskContext.setResult(new RequestParams());
        RequestService.enqueue(taskContext);
    }

    /**
     * One page of the store's goods by category (state 41).
     */
    public static void getGoodsList(TaskCallback callback, int page) {
        // The page number goes out as the string cPg, the same paging key used by getRecords,
        // getWeekReports and getVersionData.
        RequestParams params = new RequestParams();
        params.put("cPg", page + "");
        TaskContext taskContext = new TaskContext(callback);
        taskContext.setState(41);
        taskContext.setResult(params);
        RequestService.enqueue(taskContext);
    }
}

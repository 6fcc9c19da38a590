/*
 * Wraps each backend HTTP call this module makes as a static method and turns the replies into
 * entities or HttpResult wrappers. Each method builds a URL from WarmIm.serverBaseUrl, sends it
 * through WebClient.postMessage or WebClient.getMessage, and then reads the HttpResponse code and
 * body. Replies are parsed either field by field with org.json or in one step with fastjson. No
 * method depends on another, and no call order is required. The only shared input is the base URL,
 * which is read again on every call. Failure handling differs from method to method: some return
 * null, some return an empty or partly filled HttpResult, and some throw.
 */
package com.pelleria.tencentim.common;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelleria.lib.util.StringUtils;
import com.pelleria.lib.util.entity.chatlog.ChatIntervene;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.pelleria.lib.util.entity.chatlog.ChatLogDetail;
import com.pelleria.lib.util.entity.consultant.ConsultantLabel;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.Payment;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.pelleria.lib.util.entity.user.User;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.WLOG;
import com.pelleria.tencentim.entity.ConsultantRecommend;
import com.pelleria.tencentim.entity.Course;
import com.pelleria.tencentim.entity.ServiceComment;
import com.pelleria.tencentim.entity.TestD;
import com.pelleria.tencentim.init.WarmIm;
import com.pelleria.tencentim.util.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and hold no state. Changing WarmIm.serverBaseUrl redirects every later
 * call, except agoraRecord, which picks its own host. Callers must check each method's failure
 * convention separately, because one method returns null, another an empty HttpResult and another
 * a default string.
 */
public class WebImplement {


    /**
     * 获取用户签名
     *
     * @param userId 用户ID
     * @return 用户签名
     */
    public static String getUserSign(String userId) {
        String r = null;
        String url;

        // userId is appended as a raw path segment, and the POST carries a null body.
        url = WarmIm.serverBaseUrl + "/public/tencent/im/login/sign/" + userId;
        HttpResponse response = WebClient.postMessage(url, null);

        // Only a 200 reply with a non-null body is parsed. Any other status, or no response at
        // all, logs a warning and returns null, so callers must null-check the sign.
        if (response != null && response.code == 200 && response.body != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                // getString throws JSONException when the body is not an object or lacks
                // "content". The catch rethrows it unchecked with the body attached, so a
                // malformed reply escapes to the caller instead of yielding null.
                r = jsonObject.getString("content");

            } catch (JSONException e) {
                e.printStackTrace();
                throw new RuntimeException("获取用户签名解析Json出错!" + response.body);
            }
        } else {

            if (response == null) {

                Log.w(Constant.TAG, "请求用户IM秘钥失败!r:null");
            } else {
                Log.w(Constant.TAG, "请求用户IM秘钥失败!code:" + response.code + ",body:" + response.body);
            }
        }
        return r;
    }

    /**
     * 刷新用户签名
     *
     * @param userId 用户ID
     * @return 用户签名
     */
    public static String refreshUserSign(String userId) {
        String r = null;
        String url;

        // Follows the same steps as getUserSign, including the same null and exception rules; only
        // the refresh path segment differs.
        url = WarmIm.serverBaseUrl + "/public/tencent/im/refresh/sign/" + userId;
        HttpResponse response = WebClient.postMessage(url, null);

        if (response != null && response.code == 200 && response.body != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                // A missing "content" key again becomes a RuntimeException, not a null return.
                r = jsonObject.getString("content");

            } catch (JSONException e) {
                e.printStackTrace();
                throw new RuntimeException("获取用户签名解析Json出错!" + response.body);
            }
        } else {

            if (response == null) {

                Log.w(Constant.TAG, "请求用户IM秘钥失败!r:null");
            } else {
                Log.w(Constant.TAG, "请求用户IM秘钥失败!code:" + response.code + ",body:" + response.body);
            }
        }
        return r;
    }

    /**
     * 获取历史聊天记录
     *
     * @param fromUser   聊天发起方账号
     * @param toUser     聊天接收方账号
     * @param pageNumber 页码
     * @param pageSize   每页数据条数
     * @param serviceId  服务ID
     * @param createTime 创建时间
     * @return 历史聊天记录
     */
    public static HttpResult<List<ChatLog>> getChatLog(String fromUser, String toUser, int pageNumber, int pageSize, int serviceId, long createTime) {
        String url;
        // A non-zero serviceId selects the per-service list endpoint; 0 selects the general list.
        // For example, serviceId 12 posts to /public/chatlog/service/list and serviceId 0 posts to
        // /public/chatlog/list.
        if (serviceId != 0) {
            url = WarmIm.serverBaseUrl + "/public/chatlog/service/list?pageNumber=" + pageNumber + "&pageSize=" + pageSize;
        } else {
            url = WarmIm.serverBaseUrl + "/public/chatlog/list?pageNumber=" + pageNumber + "&pageSize=" + pageSize;
        }

        // The JSON body is built by hand, and every value is written as a quoted string, numbers
        // included. For fromUser "a", toUser "b", serviceId 0 and createTime 1000 it yields
        // {"fromUser":"a","toUser":"b","serviceId":"0","createTime":"1000"}.
        StringBuilder params = new StringBuilder().append("{\"fromUser\":\"").append(fromUser).append("\",\"toUser\":\"")
                .append(toUser).append("\",\"serviceId\":\"").append(serviceId).append("\",\"createTime\":\"").append(createTime)
                .append("\"}");

        HttpResponse response = WebClient.postMessage(url, params.toString());
        // The list exists before the request, so a 200 reply with an empty array returns an
        // HttpResult holding an empty list rather than null.
        List<ChatLog> list = new ArrayList<>();
        HttpResult<List<ChatLog>> httpResult = new HttpResult<>();

        if (response != null && response.code == 200 && response.body != null) {
            WLOG.d("r.body:" + response.body);
            try {
                JSONArray jsonArray = new JSONArray(response.body);
                // Each key is copied only when present, so absent keys leave the entity's own
                // defaults in place.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ChatLog chatLog = new ChatLog();
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    if (object.has("id")) {
                        // getInt throws when the value is not numeric. That ends the whole loop at
                        // this element, and the catch below keeps only the entries already added.
                        chatLog.setId(object.getInt("id"));
                    }
                    if (object.has("serviceId")) {
                        chatLog.setServiceId(object.getInt("serviceId"));
                    }
                    if (object.has("fromUser")) {
                        chatLog.setFromUser(object.getString("fromUser"));
                    }
                    if (object.has("toUser")) {
                        chatLog.setToUser(object.getString("toUser"));
                    }
                    if (object.has("bodyType")) {
                        chatLog.setBodyType(object.getString("bodyType"));
                    }
                    if (object.has("bodyMsg")) {
                        chatLog.setBodyMsg(object.getString("bodyMsg"));
                    }
                    if (object.has("bodyLength")) {
                        chatLog.setBodyLength(object.getString("bodyLength"));
                    }
                    if (object.has("uuid")) {
                        chatLog.setUuid(object.getString("uuid"));
                    }
                    if (object.has("msgId")) {
                        chatLog.setMsgId(object.getString("msgId"));
                    }
                    if (object.has("bodyUrl")) {
                        chatLog.setBodyUrl(object.getString("bodyUrl"));
                    }
                    if (object.has("fileName")) {
                        chatLog.setFileName(object.getString("fileName"));
                    }
                    if (object.has("createTime")) {
                        chatLog.setCreateTime(object.getLong("createTime"));
                    }
                    if (object.has("type")) {
                        chatLog.setType(object.getString("type"));
                    }
                    if (object.has("msgType")) {
                        chatLog.setMsgType(object.getString("msgType"));
                    }
                    // The intervene object is built only when the key exists, and each of its two
                    // fields is optional as well.
                    if (object.has("chatIntervene")) {
                        JSONObject intervene = object.getJSONObject("chatIntervene");
                        ChatIntervene chatIntervene = new ChatIntervene();
                        if (intervene.has("interveneKey")) {
                            chatIntervene.setInterveneKey(intervene.getString("interveneKey"));
                        }
                        if (intervene.has("text")) {
                            chatIntervene.setText(intervene.getString("text"));
                        }
                        chatLog.setChatIntervene(chatIntervene);
                    }
                    list.add(chatLog);
                }
            } catch (JSONException e) {
                // A parse error is swallowed. The result is still set to whatever was parsed, with
                // code 200, so a partial list looks the same as a complete one.
                e.printStackTrace();
            }

            httpResult.setResult(list);
            httpResult.setCode(response.code);
        } else if (response != null) {
            httpResult.setStr(response.body);
            httpResult.setCode(response.code);
        }
        return httpResult;
    }

    /**
     * 获取会话详情
     */
    public static HttpResult<List<ChatLogDetail>> getChatLogDetail(Long serviceId) {
        String url;
        // serviceId is concatenated into the path, so a null Long becomes the text "null" in the
        // URL.
        url = WarmIm.serverBaseUrl + "/public/chatlog/detail/" + serviceId;


        // Uses a GET with no body, unlike getChatLog, which posts its filter.
        HttpResponse response = WebClient.getMessage(url, null);
        List<ChatLogDetail> list = new ArrayList<>();
        HttpResult<List<ChatLogDetail>> httpResult = new HttpResult<>();

        if (response != null && response.code == 200 && response.body != null) {
            try {
                JSONArray jsonArray = new JSONArray(response.body);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ChatLogDetail chatLogDetail = new ChatLogDetail();
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    if (object.has("id")) {
                        chatLogDetail.setId(object.getInt("id"));
                    }
                    if (object.has("bodyLength")) {
                        chatLogDetail.setBodyLength(object.getString("bodyLength"));
                    }
                    if (object.has("bodyUrl")) {
                        chatLogDetail.setBodyUrl(object.getString("bodyUrl"));
                    }
                    if (object.has("fileName")) {
                        chatLogDetail.setFileName(object.getString("fileName"));
                    }
                    if (object.has("imageType")) {
                        // imageType is the only numeric field besides id. A non-numeric value
                        // stops parsing and keeps the earlier entries.
                        chatLogDetail.setImageType(object.getInt("imageType"));
                    }
                    list.add(chatLogDetail);
                }

            } catch (JSONException e) {
                // Same partial-result rule as getChatLog: the entries parsed before an error are
                // returned with code 200.
                e.printStackTrace();
            }

            httpResult.setResult(list);
            httpResult.setCode(response.code);
        } else if (response != null) {
            httpResult.setStr(response.body);
            httpResult.setCode(response.code);
        }
        return httpResult;
    }

    /**
     * 上传错误信息日志
     */
    public static HttpResult<String> updateLog(String errorContent, String source, Integer serviceId, String fileName, String serviceType) {
        String url;
        // Describes the device as model, Android release and app version name, separated by single
        // spaces.
        String deviceType = android.os.Build.MODEL+" "+ android.os.Build.VERSION.RELEASE + " " + SystemUtils.getAppVersionName();


        url = WarmIm.serverBaseUrl + "/public/trace/upload/" + source;
        // NO_WRAP keeps the Base64 text on one line. The Base64 alphabet has no quotes or
        // backslashes, so the text can sit inside the hand-built JSON string without escaping.
        // getBytes uses the platform default charset, and a null errorContent throws
        // NullPointerException before any request is sent.
        errorContent = Base64.encodeToString(errorContent.getBytes(), Base64.NO_WRAP);
        StringBuilder params = new StringBuilder();

        // The fileName key appears only when fileName is non-null; the other keys are always sent.
        // A null serviceId or serviceType is appended as the quoted text "null".
        if (fileName != null) {
            params.append("{\"errorContent\":\"").append(errorContent)
                    .append("\",\"source\":\"").append(source)
                    .append("\",\"deviceType\":\"").append(deviceType)
                    .append("\",\"serviceId\":\"").append(serviceId)
                    .append("\",\"fileName\":\"").append(fileName)
                    .append("\",\"serviceType\":\"").append(serviceType).append("\"}");
        } else {
            params.append("{\"errorContent\":\"").append(errorContent)
                    .append("\",\"source\":\"").append(source)
                    .append("\",\"deviceType\":\"").append(deviceType)
                    .append("\",\"serviceId\":\"").append(serviceId)
                    .append("\",\"serviceType\":\"").append(serviceType).append("\"}");
        }

        HttpResponse response = WebClient.postMessage(url, params.toString());

        HttpResult<String> httpResult = new HttpResult<>();
        // Success needs status 200 and a body that passes StringUtils.isNotNull. The body's
        // content is then discarded and the fixed text "Success" is stored instead.
        if (response != null && response.code == 200 && StringUtils.isNotNull(response.body)) {
            httpResult.setResult("Success");
            httpResult.setCode(response.code);
        } else if (response != null) {
            httpResult.setStr(response.body);
            httpResult.setCode(response.code);
        }
        return httpResult;
    }

    /**
     * Fetches one consulting service together with its order and payment, and bundles the three
     * parts into a ConsultingRecord.
     */
    public static ConsultingRecord getConsultingRecordDetail(long serviceId) {
        ConsultingRecord consultingRecord = null;
        String url;

        url = WarmIm.serverBaseUrl + "/public/consulting-service/" + serviceId;
        HttpResponse response = WebClient.getMessage(url, null);

        if (response != null && response.code == 200 && response.body != null) {
            try {
                // The record is created before parsing starts. Null is returned only when the
                // request fails; a bad body gives an empty or partly filled record.
                consultingRecord = new ConsultingRecord();
                JSONObject object = new JSONObject(response.body);

                if (object.has("consultingService")) {
                    // Each nested object is taken as text and mapped by fastjson onto its entity.
                    // A missing key simply leaves that part of the record unset.
                    ConsultingService consultingService = JSON.parseObject(object.getString("consultingService"), ConsultingService.class);
                    consultingRecord.setService(consultingService);
                }
                if (object.has("order")) {
                    ServiceOrder serviceOrder = JSON.parseObject(object.getString("order"), ServiceOrder.class);
                    consultingRecord.setOrder(serviceOrder);
                }
                if (object.has("payment")) {
                    Payment payment = JSON.parseObject(object.getString("payment"), Payment.class);
                    consultingRecord.setPayment(payment);
                }
            } catch (Exception e) {
                // Any Exception is caught here, so a malformed nested part stops parsing, and the
                // parts already set are still returned.
                e.printStackTrace();
            }
        }
        return consultingRecord;
    }

    /**
     * 获取声网加密key
     *
     * @param channelName 通道名称
     * @param uid         整型用户id
     * @param time        过期时间
     * @return 字符串或null
     */
    public static String getAgoraKey(String channelName, long uid, long time) {
        String result = null;
        String url;
        // All three values are concatenated into the query without URL encoding, and time is sent
        // as expiredTs.
        url = WarmIm.serverBaseUrl + "/public/agora/user/auth?channelName=" + channelName + "&uid=" + uid + "&expiredTs=" + time;
        HttpResponse response = WebClient.getMessage(url, null);

        // Only the status code is checked. Any exception while reading the body is caught, and the
        // method returns null; it also returns null when the reply has no "key".
        if (response != null && response.code == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                if (jsonObject.has("key")) {
                    result = jsonObject.getString("key");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取声网登录Token
     */
    public static String getAgoraLoginKey() {
        String result = null;
        String url;
        // Fixed path with no parameters. The token is read from the same "key" field as
        // getAgoraKey.
        url = WarmIm.serverBaseUrl + "/public/agora/user/token";
        HttpResponse response = WebClient.getMessage(url, null);

        if (response != null && response.code == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                if (jsonObject.has("key")) {
                    result = jsonObject.getString("key");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 获取声网服务端通道key
     *
     * @param channelName 通道名称
     * @param uid         整型用户id
     */
    public static String getAgoraServiceKey(String channelName, int uid) {
        String result = null;
        String url;
        // Unlike getAgoraKey, this call has no expiry parameter, takes an int uid, and requires a
        // body that passes StringUtils.isNotNull before parsing.
        url = WarmIm.serverBaseUrl + "/public/agora/server/auth?channelName=" + channelName + "&uid=" + uid;
        HttpResponse response = WebClient.getMessage(url, null);

        if (response != null && response.code == 200 && StringUtils.isNotNull(response.body)) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                if (jsonObject.has("key")) {
                    result = jsonObject.getString("key");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取服务器时间
     */
    public static String getTime() {
        String result = null;
        String url;
        // The "date" value is returned as the text the server sends; nothing here interprets its
        // format.
        url = WarmIm.serverBaseUrl + "/public/server/time";
        HttpResponse response = WebClient.getMessage(url, null);

        if (response != null && response.code == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                if (jsonObject.has("date")) {
                    result = jsonObject.getString("date");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 开始录制语音通话
     */
    public static String agoraRecord(String channelName, String channelKey, long uid) {
        // The default is the four-letter text "null", not a null reference. Callers must compare
        // against that text to detect a failed call or a reply without "result".
        String r = "null";
        String url;
        // A base URL containing "apptest" selects the test fallback host. In both branches the
        // system property, when set, overrides the fallback, and the recording path is appended to
        // whichever host is chosen.
        if (WarmIm.serverBaseUrl.contains("apptest")) {
            url = System.getProperty("warmapp.voice.host", "http://audiotest.example") + "/agora/recording/record";
        } else {
            // the "warmapp.voice.host" setting points the recording call at another host (a stand-in on this machine)
            url = System.getProperty("warmapp.voice.host", "http://voice.example") + "/agora/recording/record";
        }

        Map<String, String> resultMap = new HashMap<>();
        // Appending "" turns a null into the text "null" and uid into decimal text, so every map
        // value is a string. fastjson then serializes the map into a flat JSON object.
        resultMap.put("channelName", channelName + "");
        resultMap.put("channelKey", channelKey + "");
        resultMap.put("uid", uid + "");

        HttpResponse response = WebClient.postMessage(url, JSON.toJSONString(resultMap));


        if (response != null && response.code == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                if (jsonObject.has("result")) {
                    r = jsonObject.getString("result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * 开始咨询
     */
    public static String beginConsult(int serviceId) {
        // Returns "true" on a 200 reply and "" otherwise. The reply body is never read.
        String r = "";
        String url;
        // serviceId is a path segment, and the POST has no body.
        url = WarmIm.serverBaseUrl + "/public/consulting-service/" + serviceId + "/start";

        HttpResponse response = WebClient.postMessage(url, null);

        if (response != null && response.code == 200) {
            try {
                r = "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * 结束咨询
     */
    public static String endConsult(int serviceId) {
        String r = "";
        String url;
        // Same flow as beginConsult, but the fixed query notifyConsultant=0 is added to the end
        // request.
        url = WarmIm.serverBaseUrl + "/public/consulting-service/" + serviceId + "/end?notifyConsultant=0";

        HttpResponse response = WebClient.postMessage(url, null);

        if (response != null && response.code == 200) {
            try {
                r = "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * 保存聊天记录
     */
    public static String postChatLog(ChatLog chatLog) {
        // Returns "true" on a 200 reply and null otherwise, unlike beginConsult, which returns "".
        String r = null;
        String url;
        url = WarmIm.serverBaseUrl + "/public/chatlog";


        // fastjson serializes the whole ChatLog through its getters into the POST body.
        HttpResponse response = WebClient.postMessage(url, JSON.toJSONString(chatLog));

        if (response != null && response.code == 200) {
            return "true";
        }
        return r;
    }

    /**
     * 获取测试列表
     */
    public static List<TestD> getTestList(int pageNumber, int pageSize, String title) {
        List<TestD> testList = null;
        String url;
        // seqKey=app is fixed. The pageNumber argument is sent under the query name pageNum.
        url = WarmIm.serverBaseUrl + "/public/test-d/list/seq/authc?seqKey=app&pageNum=" + pageNumber + "&pageSize=" + pageSize;

        // A keyword is added only for a non-empty title. It is URL-encoded as UTF-8, so "a b" is
        // sent as "a+b".
        if (title != null && !title.equals("")) {
            url += "&keyword=";
            try {
                url += URLEncoder.encode(title, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime must support, so this branch is not
                // expected to run. If it did, the URL would end with an empty keyword.
                e.printStackTrace();
            }
        }


        HttpResponse response = WebClient.getMessage(url, null);
        if (response != null && response.code == 200 && StringUtils.isNotNull(response.body)) {
            // The list is created only after a successful reply. Null therefore means the request
            // failed, while an empty list means an empty page.
            testList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response.body);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is rendered back to text and mapped by fastjson onto
                    // TestD.
                    TestD testD = JSON.parseObject(jsonArray.get(i).toString(), TestD.class);
                    testList.add(testD);
                }
            } catch (JSONException e) {
                // A parse error is logged, and the entries added before it are kept in the
                // returned list.
                WLOG.d("Json 解析出错:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return testList;

    }

    /**
     * 获取课程列表
     */
    public static List<Course> getCourse(int pageNumber, int pageSize, String title) {
        List<Course> courseList = null;
        String url;
        // Sends the literal query value mine=null, and pages with pageNum and pageSize the same
        // way getTestList does.
        url = WarmIm.serverBaseUrl + "/public/course/list?mine=null&pageNum=" + pageNumber + "&pageSize=" + pageSize;
        if (title != null && !title.equals("")) {
            url += "&keyword=";
            try {
                url += URLEncoder.encode(title, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


        HttpResponse response = WebClient.getMessage(url, null);
        if (response != null && response.code == 200 && StringUtils.isNotNull(response.body)) {
            // Same convention as getTestList: null on request failure, and an empty or partial
            // list otherwise.
            courseList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response.body);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Course course = JSON.parseObject(jsonArray.get(i).toString(), Course.class);
                    courseList.add(course);
                }
            } catch (JSONException e) {
                WLOG.d("Json 解析出错:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return courseList;

    }

    /**
     * Posts a recommendation and returns the server's version of it, or null when the reply is not
     * a 200 with a body.
     */
    public static ConsultantRecommend addConsultantRecommend(ConsultantRecommend recommend) {
        ConsultantRecommend consultantRecommend = null;
        String url = WarmIm.serverBaseUrl + "/public/recommend/consultant/add";
        HttpResponse response = WebClient.postMessage(url, JSON.toJSONString(recommend));
        WLOG.d("r:" + response);

        if (response != null && response.code == 200 && StringUtils.isNotNull(response.body)) {
            WLOG.d("r.body:" + response.body);
            // fastjson parse errors are not caught here, so a malformed body propagates to the
            // caller as an exception.
            consultantRecommend = JSON.parseObject(response.body, ConsultantRecommend.class);
        }
        return consultantRecommend;
    }

    /**
     * 获取评价标签
     */
    public static HttpResult<List<ConsultantLabel>> getCommentLabels() {
        // Always asks for the first page of 10 labels; no paging is exposed.
        String url = WarmIm.serverBaseUrl + "/public/service-comment/labels?pageNum=1&pageSize=10";
        HttpResponse response = WebClient.getMessage(url, null);
        HttpResult<List<ConsultantLabel>> httpResult = new HttpResult<>();
        if (response != null && response.code == 200 && StringUtils.isNotNull(response.body)) {

            // fastjson maps the array in one step. A parse error is not caught and propagates to
            // the caller.
            List<ConsultantLabel> list = JSON.parseArray(response.body, ConsultantLabel.class);
            httpResult.setResult(list);
            httpResult.setCode(response.code);
        } else {
            // When there is no response, the returned HttpResult has nothing set, not null.
            if (response != null) {

                httpResult.setStr(response.body);
                httpResult.setCode(response.code);
            }
        }
        return httpResult;
    }

    /**
     * 获取评价详情
     */
    public static HttpResult<ServiceComment> getEvaluateDetail(int serviceId, String serviceType) {
        String url = WarmIm.serverBaseUrl + "/public/service-comment/service-id/" + serviceId + "/service-type/" + serviceType;
        HttpResponse response = WebClient.getMessage(url, null);
        // httpResult stays null only when no response arrived at all; callers must check for that
        // before reading a code.
        HttpResult<ServiceComment> httpResult = null;
        // A body that is the literal text "null" means the service has no comment. For example, a
        // 200 reply with body "null" takes the else branch and returns code 200 with str "null"
        // and no result.
        if (response != null && response.code == 200 && response.body != null && !response.body.equals("null")) {
            httpResult = new HttpResult<>();
            try {
                ServiceComment serviceComment = new ServiceComment();
                JSONObject object = new JSONObject(response.body);
                if (object.has("id")) {
                    serviceComment.setId(object.getInt("id"));
                }
                if (object.has("serviceId")) {
                    serviceComment.setServiceId(object.getInt("serviceId"));
                }
                if (object.has("customerName")) {
                    serviceComment.setCustomerName(object.getString("customerName"));
                }
                if (object.has("providerName")) {
                    serviceComment.setProviderName(object.getString("providerName"));
                }
                if (object.has("level")) {
                    serviceComment.setLevel(object.getInt("level"));
                }
                if (object.has("content")) {
                    serviceComment.setContent(object.getString("content"));
                }
                if (object.has("createTime")) {
                    serviceComment.setCreateTime(object.getString("createTime"));
                }
                if (object.has("serviceType")) {
                    serviceComment.setServiceType(object.getString("serviceType"));
                }
                if (object.has("labels")) {
                    serviceComment.setLabels(object.getString("labels"));
                }
                if (object.has("customer")) {
                    User customer = new User();
                    // customer is read as text and parsed again as its own object. Only the five
                    // listed fields are copied into the User.
                    JSONObject json = new JSONObject(object.getString("customer"));
                    if (json.has("alias")) {
                        customer.setAlias(json.getString("alias"));
                    }
                    if (json.has("sex")) {
                        customer.setSex(json.getString("sex"));
                    }
                    if (json.has("age")) {
                        customer.setAge(json.getString("age"));
                    }
                    if (json.has("photo")) {
                        customer.setPhoto(json.getString("photo"));
                    }
                    if (json.has("userType")) {
                        customer.setUserType(json.getString("userType"));
                    }
                    serviceComment.setCustomer(customer);
                }
                httpResult.setCode(response.code);
                httpResult.setResult(serviceComment);
            } catch (Exception e) {
                // After an exception the HttpResult is non-null but has neither code nor result,
                // which differs from the no-response case above.
                e.printStackTrace();
            }

        } else {
            if (response != null) {
                httpResult = new HttpResult<>();
                httpResult.setCode(response.code);
                httpResult.setStr(response.body);
            }
        }
        WLOG.d("result:" + (httpResult == null ? "null" : httpResult.toString()));
        WLOG.d("r:" + response);
        return httpResult;
    }

    /**
     * 提交评价详情
     */
    public static HttpResult<ServiceComment> dreamEvaluate(ServiceComment serviceComment) {
        // A null argument returns null without sending a request.
        if (serviceComment != null) {
            // The app version name is sent as a query parameter alongside the service id taken
            // from the comment.
            String url = WarmIm.serverBaseUrl + "/public/dream-service/" + serviceComment.getServiceId() + "/comment?version=" + SystemUtils.getAppVersionName();
            HttpResponse response = WebClient.postMessage(url, JSON.toJSONString(serviceComment));
            HttpResult<ServiceComment> httpResult = null;
            if (response != null && response.code == 200 && response.body != null) {
                httpResult = new HttpResult<>();

                try {
                    ServiceComment result = new ServiceComment();
                    // Fields from the reply are written back onto the caller's serviceComment
                    // object. That same instance is later stored as the result, so the caller's
                    // object is changed in place.
                    JSONObject object = new JSONObject(response.body);
                    if (object.has("id")) {
                        serviceComment.setId(object.getInt("id"));
                    }
                    if (object.has("serviceId")) {
                        serviceComment.setServiceId(object.getInt("serviceId"));
                    }
                    if (object.has("customerName")) {
                        serviceComment.setCustomerName(object.getString("customerName"));
                    }
                    if (object.has("providerName")) {
                        serviceComment.setProviderName(object.getString("providerName"));
                    }
                    if (object.has("level")) {
                        serviceComment.setLevel(object.getInt("level"));
                    }
                    if (object.has("content")) {
                        serviceComment.setContent(object.getString("content"));
                    }
                    if (object.has("createTime")) {
                        serviceComment.setCreateTime(object.getString("createTime"));
                    }
                    if (object.has("serviceType")) {
                        serviceComment.setServiceType(object.getString("serviceType"));
                    }
                    if (object.has("labels")) {
                        serviceComment.setLabels(object.getString("labels"));
                    }
                    // The nested customer is handled as in getEvaluateDetail. It replaces any
                    // customer the caller had set, but only when the reply contains one.
                    if (object.has("customer")) {
                        User customer = new User();
                        JSONObject json = new JSONObject(object.getString("customer"));
                        if (json.has("alias")) {
                            customer.setAlias(json.getString("alias"));
                        }
                        if (json.has("sex")) {
                            customer.setSex(json.getString("sex"));
                        }
                        if (json.has("age")) {
                            customer.setAge(json.getString("age"));
                        }
                        if (json.has("photo")) {
                            customer.setPhoto(json.getString("photo"));
                        }
                        if (json.has("userType")) {
                            customer.setUserType(json.getString("userType"));
                        }
                        serviceComment.setCustomer(customer);
                    }
                    // Stores the argument instance, now updated, rather than a fresh entity.
                    httpResult.setResult(serviceComment);
                    httpResult.setCode(response.code);
                } catch (Exception e) {
                    // A parse error leaves an HttpResult with no code or result. The argument may
                    // already hold some reply fields.
                    e.printStackTrace();
                }

            } else {
                if (response != null) {
                    httpResult = new HttpResult<>();
                    httpResult.setCode(response.code);
                    httpResult.setStr(response.body);
                }
            }
            return httpResult;
        }
        return null;
    }

    /**
     * 获取单个课程详情
     */
    public static Course getCourse(int courseId) {
        Course course = null;
        String url;
        url = WarmIm.serverBaseUrl + "/public/course/" + courseId;


        HttpResponse response = WebClient.getMessage(url, null);
        if (response != null && response.code == 200 && StringUtils.isNotNull(response.body)) {
            // fastjson parse errors are not caught and reach the caller. Null is returned only
            // when the request fails or the body is empty.
            course = JSON.parseObject(response.body, Course.class);
        }
        return course;

    }

    /**
     * 获取新消息列表
     *
     * @return HttpResult<List < ChatLog>>
     */
    public static HttpResult<List<ChatLog>> getNewMsg() {
        String url;
        url = WarmIm.serverBaseUrl + "/public/im/new";

        // Uses a GET with no parameters; which messages count as new is decided by the server.
        HttpResponse response = WebClient.getMessage(url, null);
        HttpResult<List<ChatLog>> httpResult = new HttpResult<>();
        // With no response at all, this returns an empty HttpResult, whereas sendMsg returns null
        // in that case.
        if (response != null && response.code == 200 && StringUtils.isNotNull(response.body)) {
            List<ChatLog> list = JSON.parseArray(response.body, ChatLog.class);
            httpResult.setResult(list);
            httpResult.setCode(response.code);
        } else {
            if (response != null) {
                httpResult.setStr(response.body);
                httpResult.setCode(response.code);
            }
        }
        return httpResult;
    }

    /**
     * 发送消息（文字）
     *
     * @return HttpResult<ChatLog>
     */
    public static HttpResult<ChatLog> sendMsg(ChatLog chatLog) {
        String url;
        url = WarmIm.serverBaseUrl + "/public/im/send";

        HttpResponse response = WebClient.postMessage(url, JSON.toJSONString(chatLog));
        HttpResult<ChatLog> httpResult = new HttpResult<>();
        // Success here needs only a non-null body, not a StringUtils.isNotNull check. A fastjson
        // parse error propagates to the caller.
        if (response != null && response.code == 200 && response.body != null) {
            ChatLog result = JSON.parseObject(response.body, ChatLog.class);
            httpResult.setResult(result);
            httpResult.setCode(response.code);
        } else {
            if (response != null) {
                httpResult.setStr(response.body);
                httpResult.setCode(response.code);
            } else {
                // Null is returned only when no response arrived. Callers must check both for null
                // and for the code.
                return null;
            }

        }
        return httpResult;
    }

    /**
     * 发送消息（图片）
     *
     * @return HttpResult<ChatLog>
     */
    public static HttpResult<ChatLog> sendImageMsg(ChatLog chatLog) {
        String url;
        url = WarmIm.serverBaseUrl + "/public/im/sendImage";
        // The body is serialized once, so the logged text and the sent text are identical.
        String content = JSON.toJSONString(chatLog);
        WLOG.d("content:" + content);
        HttpResponse response = WebClient.postMessage(url, content);
        HttpResult<ChatLog> httpResult = new HttpResult<>();
        if (response != null && response.code == 200 && response.body != null) {
            WLOG.d("r.body:" + response.body);
            ChatLog result = JSON.parseObject(response.body, ChatLog.class);
            httpResult.setResult(result);
            httpResult.setCode(response.code);
        } else {
            if (response != null) {
                httpResult.setStr(response.body);
                httpResult.setCode(response.code);
            } else {
                // Same null-on-no-response rule as sendMsg.
                return null;
            }

        }
        return httpResult;
    }

    /**
     * 标记消息已读
     *
     * @return HttpResult<String>
     */
    public static HttpResult<String> readMsg(List<Long> list) {
        String url;
        url = WarmIm.serverBaseUrl + "/public/im/read";
        // The ids are wrapped under one key, so [3, 5] is sent as {"ids":[3,5]}.
        Map<String, List<Long>> params = new HashMap<>();
        params.put("ids", list);
        String body = JSON.toJSONString(params);
        WLOG.d("readMsg:" + body);
        HttpResponse response = WebClient.postMessage(url, body);
        HttpResult<String> httpResult = new HttpResult<>();
        if (response != null && response.code == 200 && response.body != null) {
            WLOG.d("readMsg:" + response.body);
            // The body is only logged, and success is stored as the lowercase text "success",
            // unlike updateLog's "Success".
            httpResult.setResult("success");
            httpResult.setCode(response.code);
        } else {
            if (response != null) {
                httpResult.setStr(response.body);
                httpResult.setCode(response.code);
            } else {
                // Null again means no response, while a non-200 reply comes back as an HttpResult
                // with its code and body.
                return null;
            }

        }
        return httpResult;
    }

}

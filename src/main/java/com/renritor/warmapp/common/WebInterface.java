/*
 * Declares, with no implementation, the operations the rest of the app calls for sign-in and
 * verification codes, tests, experts and live sessions, forum posts and replies, dream records,
 * consulting orders and schedules, payments, coupons, recharge and version checks. Parameters and
 * results are entity types from the app's own entity packages, a few shared entity classes from
 * the lib package, and two nested adapter types. Many results come back as plain Strings, maps or
 * booleans rather than typed objects, while a few are wrapped in HttpResult. The interface holds
 * no state, so any order between calls is left to implementations and callers.
 */
package com.renritor.warmapp.common;

import com.renritor.warmapp.adapter.RechargeAdapter;
import com.renritor.warmapp.adapter.RechargeRecordAdapter;
import com.renritor.warmapp.entity.Announcement;
import com.renritor.warmapp.entity.Attention;
import com.renritor.warmapp.entity.ChoiceItem;
import com.renritor.warmapp.entity.ConsultVoiceRecordItem;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.entity.ConsultingSummary;
import com.renritor.warmapp.entity.Decompression;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.entity.ForumReply;
import com.renritor.warmapp.entity.ForumType;
import com.renritor.warmapp.entity.Gift;
import com.renritor.warmapp.entity.ImageVerifyCode;
import com.renritor.warmapp.entity.Interest;
import com.renritor.warmapp.entity.LiveComment;
import com.renritor.warmapp.entity.Message;
import com.renritor.warmapp.entity.RelaxItem;
import com.renritor.warmapp.entity.ServiceAds;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.entity.ServiceScheduler;
import com.renritor.warmapp.entity.TestD;
import com.renritor.warmapp.entity.TestI;
import com.renritor.warmapp.entity.VersionInfo;
import com.renritor.warmapp.entity.WecOrderAndPay;
import com.renritor.warmapp.entity.httpEntity.Banner;
import com.renritor.warmapp.entity.httpEntity.ConsultantExpert;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.entity.httpEntity.TXVideoFile;
import com.renritor.warmapp.entity.httpEntity.TXVideoInfo;
import com.renritor.warmapp.entity.httpEntity.UserNuanPoint;
import com.renritor.warmapp.entity.jdpay.JDBasePayOrderInfo;
import com.pelleria.lib.util.entity.chatlog.ChatLog;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.payment.Coupon;
import com.pelleria.lib.util.entity.payment.Payment;
import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.pelleria.lib.util.entity.user.User;
import com.pelleria.tencentim.entity.Course;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Interface members are implicitly public and abstract, so every implementing class must supply
 * all of these methods, and adding a signature here forces a change in each implementation.
 */
public interface WebInterface {

	/**
	 *注册 登录
	 */
	String registYZB(String userNmae, String userId, String yzbToken);
	String login(String phone, String code);
	String fakeRegist(String phone, String password, String nikeName, boolean sex, String headImg, String birth, String loginType);
	String bindingPhoneNumber(String phone,String pwd);
	String finishPhoto(String name, String uid);
	String finishUserInfo(String name,String phone,String sex,String birtnday,
			String heart,String status,String type,String intro);
	String isBindingPhoneNumber();
	String getPhoneNumber();
	String getYZBUserInfo(String uid);
	String getUserInfo();
	String changePassWord(String oldPassword, String newPasword);
	String changeOrderCode(int typ);
	String getBindPhoneNumberCode(String phone, String typ);
	String getBeginConsultingCode(String phone);
	String sendCode2(String code, String phone);
	String sendCode(String phone, String typ);
	String forgetPassWord(String newPassword, String code, String phone);

	User getUser();

	TestD getTestDetail(int id);
	String deleteTest(int id);
	/**
	 * Lists that take lastId and howMany use a different pair of paging parameters from lists that
	 * take page and pageSize, such as getConsultingRecordList or getDecompressionList, so callers
	 * must pass values in the convention of the method they call.
	 */
	List<TestI> getMyTestList(int lastId, int howMany);
	/**
	 * Returns void, so the caller receives no result or status from this call.
	 */
	void explainDreamPay(Payment mPayment);

	/**
	 *服务
	 */
	List<ConsultantExpert> getExpertList(int lastId, int howMany, boolean willSort);
	Live getLivePreview(int liveid);
	List<Live> getLiveList(String orderBy, int lastId, int howMany);

	List<ConsultantExpert> getSearchConsultList(String orderBy, int lastId, int howMany, boolean willSort);
	List<Live> getIndexLive(int lastId, int howMany);
	List<Banner> getLiveBanner();
	void updateFeeLivePhone(int liveId, String phone);

	/**
	 * The price is a BigDecimal rather than a float, unlike getTestOrder, so decimal amounts keep
	 * their exact scale when passed in.
	 */
	ServiceOrder getFeeLiveOrder(int liveId, BigDecimal price);

	List<Live> getMyFeeLiveList(int lastId, int howMany);

	List<User> getLiveUserList(int lastId, int howMany);

	List<LiveComment> getLiveCommentList(int liveId, int lastId, int howMany);


	ConsultantUser getConsultantByUserName(String userName);
	/**
	 * Takes a boxed Long, so the compiler accepts null here, whereas methods with a primitive long
	 * id, such as getConsultingRecordDetail, cannot be given null.
	 */
	ConsultantUser getConsultantById(Long id);
	Course getCourse(int id);
	void postChannel(String server, String mId, String type, String userSig);

	List<ChoiceItem> getDectoarys(String id);
	String attention(String id);



	String sendWarm(int result, boolean onCall);
	User getOtherInfo(String id);
	boolean uploadLog(File file);

	/**
	 * Overloaded with postChatLog(ChatLog) further down; this version takes an id and a File and
	 * returns a boolean, while the other takes a ChatLog and returns a String, so the argument
	 * types decide which one runs.
	 */
	boolean postChatLog(long id, File file);


	ServiceComment dreamEvaluate(ServiceComment serviceComment);

	List<ServiceComment> getDreamEvaluate(String id, int lastId, int howMany);

	List<Attention> getFansList(int lastId, int howMany);

	List<Attention> getAttentionList(String id, int lastId, int howMany);

	List<Interest> getInterestList(int lastId, int howMany);

	String subscribe(String title, String content, String lang);

	List<UserNuanPoint> getNuanXinQiangList(String id);

	boolean setReaded(List<String> ids);

	List<Message> getMessageList(int lastId, int howMany);

	List<ConsultingSummary> getSummaryList(String serviceId, int lastId, int howMany);

	List<ConsultantUser> getConsultantList(String id,int i, int k, boolean ben);

	boolean deletePost(String title);
	ForumDetail getForumDetailById(String forumid);

	/**
	 * Overloaded with the next declaration. Java picks the version by the static type of the
	 * second argument: an int selects this one, a String selects the one that also takes tweetId.
	 */
	List<ForumDetail> getMyForumList(String userId, int lastId, int howMany);

	/**
	 * Unlike the overload above, this one has no howMany, so the number of items returned is not
	 * set by the caller.
	 */
	List<ForumDetail> getMyForumList(String userId, String tweetId, int lastId);

	List<ForumType> getForumTypeList(int lastId, int howMany);

	String firstPostGuideMessage(String message);

	String sendForum(String content, String time, String type, String imgs);
	String forumReplyThank(boolean show, String id, String forumId);
	String changeDreamVoice(int id);
	String fristReadDreamReply(int id);

	List<Banner> getDreamBanners();

	List<TestD> getTestList(int lastId, int howMany);

	ServiceOrder getTestOrder(int id, float i, String id1);

	List<Gift> getLiveGiftList();
	void updateServicePhone(String idCard);

	ServiceOrder getServiceOrder(long id);

	String prePay(int orderId, String i);

	Map<String, String> getDreamConsult(int id);

	List<ForumDetail> getForumListByCode(String title, int id, int type);

	boolean feedback(String iv, int value, int rateType, int id, int day, int style, String commit);

	DreamRecord getDreamDetail(int dreamId);

	List<RelaxItem> getCollectList(int lastId, int howMany);


	ServiceOrder updateConsultingOrder(ConsultingService service);


	String getShortUrl(String shortUrl);

	List<ConsultingRecord> getConsultingRecordList(int page, int pageSize, boolean isFilter, String sch);

	String commitConsultantReport(long id, String change);

	ConsultingService getNewConsultingServiceInfo();
	//预约时间
	Map<String, Object> getConsultingOrder(ConsultingService service);
	/**
	 *日记 首页
	 */
	List<DreamService> getOpenDreamList(int i, int i1);

	String openDream(int dreamId);

	String provideDream(DreamRecord mDreamRecord);

	ServiceOrder submitDream(DreamService mDreamService);

	List<DreamRecord> getAllDreamList(int page, int pageSize, boolean isFilter, String sch);

	int sendDanMu(Map<String, Object> params);

	RelaxItem getDetailById(int id);

	ConsultingRecord getConsultingRecordDetail(long id);

	boolean deleteDreamRecord(int id);

	String deleteConsultingRecord(long id);
	boolean deleteReply(String id);

	/**
	 * Combines a boxed Long id with page and pageSize paging, so it follows the page-based
	 * convention rather than the lastId one.
	 */
	List<ChatLog> getConsultingLog(Long id, int page, int pageSize);

	String getAgoraKey(String channelName, long uid, long tsTime);

	Map<String, Object> sendReply(ForumReply forumReply);

	ServiceComment getEvaluateDetail(int id, String type);

	String beginConsult(int id);

	String endConsult(int id);

	String liveStart(Live live);

	String liveEnd(Live live);

	String updateLiveCast(Live live);

	/**
	 * Same name as postChatLog(long, File) but returns a String instead of a boolean, so callers
	 * of the two cannot handle the result in the same way.
	 */
	String postChatLog(ChatLog chatLog);

	String agoraRecord(String uid, String channelName, long startTime);
	//订阅
	boolean collect(int liveId, int typ);

	String getTime();

	String getAgoraServiceKey(String channelName, int type);
	String getAgoraLoginKey();

	List<ForumReply> getForumReplyListNew(int forumId, int lastId, int howMany);

	String getCoupon(String couponId, String code);

	/**
	 * The list comes inside an HttpResult wrapper, so callers must unwrap it, unlike getExpertList
	 * or getLiveList, which return bare lists.
	 */
	HttpResult<List<ServiceScheduler>> getServiceSchedulerList(String consultantId, String startDate, int days, String type);

	Map<String, Object> checkConsultingPrice(String consultantName, String serviceType);

	/**
	 *初始化信息
	 */
	String getZhifubaoSign(String outTradeNo, String value, String body, String subject);

	TXVideoFile getTXVideoInfo(String fileId);

	/**
	 * Declared with the raw HttpResult type, so its payload has no compile-time type and callers
	 * must cast whatever they read from it.
	 */
	HttpResult getJdUnifiedorder(JDBasePayOrderInfo jdBasePayOrderInfo);

	String checkPayment(String distinc);

	VersionInfo checkVersion();

	/**
	 *活动
	 */
	List<Coupon> getMyCoupon(int lastId, int howMany, String type, String mVoucher, String mCoupon);

	Map<String, Object> getMyNuanxinbiCount();

	String getSubscribeStatus(String type);

	WecOrderAndPay wecPaySign(WecOrderAndPay wecOrderAndPay);

	String wecUnifiedorder(WecOrderAndPay wecOrderAndPay);

	TXVideoInfo getTXVideoFileName(String fileId);

	boolean changeOnOffLine(String id, String typ);

	/**
	 * The element type is nested inside RechargeAdapter, so this contract depends on the adapter
	 * package, and moving or renaming that nested class changes this signature.
	 */
	List<RechargeAdapter.RechargeData> getNuanxinbiRechargeList(int lastId,int pageSize);

	ServiceOrder getNuanxinbiOrder(int id,int num,int payChat, int val);

    /**
     * Wrapped in a typed HttpResult, so the ImageVerifyCode payload keeps its type, unlike the raw
     * result of getJdUnifiedorder.
     */
    HttpResult<ImageVerifyCode> getImageCode();

	String commitServiceScheduler(List<ServiceScheduler> list);

	Map<String, Object> getStrategyCoupon(String couponId, int couponType);

	int getCouponStrategyId();

	String sendGift(String gift);

	/**
	 * Uses page and pageSize, while the related getNuanxinbiRechargeList uses lastId and pageSize,
	 * so the two recharge lists are paged differently.
	 */
	List<RechargeRecordAdapter.RecordData> getRechargeRecord(int page,int pageSize);

	List<ConsultVoiceRecordItem> getConsultVoiceList(ConsultingService consultingService);

	HttpResult<Announcement> getAnn();


    List<ServiceAds> getServiceAds();

	/**
	 * Status is a boxed Integer, so the compiler accepts null for it, while type, log and remark
	 * are Strings.
	 */
	HttpResult<String> updateLog(String type, String log,Integer status,String remark);

	/**
	 * The exchanged Coupon comes inside HttpResult, whereas getCoupon returns a String and
	 * getStrategyCoupon returns a map, so each coupon call is read differently.
	 */
	HttpResult<Coupon> exchangeCoupon(String couponId);

	/**
	 * Follows the page and pageSize convention like getRechargeRecord, not the lastId and howMany
	 * pairing used by most other lists here.
	 */
	List<Decompression> getDecompressionList(int page,int pageSize);

}

/*
 * Builds a link share of one piece of app content and sends it to a social platform through the
 * share library, picking the content kind from the "shareFlag" int extra of the Intent passed in.
 * The constructor reads the Intent once. Some kinds arrive serialized in a "bundle" extra; others
 * carry only an "id", and that record is fetched on a background thread that writes both the
 * entity field and the shared status field. Each later click checks that status, assembles title,
 * description, link and thumbnail for the current kind, and passes them to share, which shows a
 * progress dialog and records analytics on success. A Weibo share of a long selected-article link
 * first requests a short link, and the result returns to the main thread through handler.
 */
package com.renritor.warmapp.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.entity.Decompression;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.entity.RelaxItem;
import com.renritor.warmapp.entity.TestD;
import com.renritor.warmapp.entity.httpEntity.Banner;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareControl {
    private Context context;
    private Intent intent;
    private RelaxItem ri;
    private ForumDetail fd;
    private DreamRecord dr;
    private TestD td;
    private String id;
    private String testShareUrl;
    private Banner banner;
    private Decompression dp;
    /**
     * Holds one of the RESULT_STATUS_* values. It is written by init, by the fetch runnables on
     * their own threads, and by click when the current kind's entity turns out to be null.
     * checkShareData reads it twice per click.
     */
    private int isDataResultStatus = 1;
    private static final int RESULT_STATUS_NORESULT = 1;
    private static final int RESULT_STATUS_SUCCESS = 2;
    private static final int RESULT_STATUS_FAIL = 3;
    private static final int RESULT_STATUS_NONET = 4;

    /**
     * The what code of the only message getShortUrlRunnable posts, and the only one handler acts
     * on.
     */
    private final int getShortUrlSuccess = 1;

    /**
     * Values of the "shareFlag" extra. Each one selects which entity field init fills, how click
     * builds the share, and which analytics events fire. A value outside 0 to 9 matches no case in
     * init, so the status stays NORESULT and every click shows the "please wait" message.
     */
    private static final int SHARE_SELECTED = 0;
    private static final int SHARE_RECOMMEND = 1;
    private static final int SHARE_BBS = 2;
    private static final int SHARE_DREAM = 3;
    private static final int SHARE_BANNER = 4;
    private static final int SHARE_REDIO = 5;
    private static final int SHARE_TEST = 6;
    private static final int SHARE_CONSULTANT = 7;
    private static final int SHARE_LIVE = 8;
    private static final int SHARE_LIVE_PREVIEW = 9;


    /**
     * getIntExtra falls back to 0, so an Intent without "shareFlag" is treated as SHARE_SELECTED.
     */
    private int shareFlag = 0;

    private ConsultantUser consultantUser;

    private Live live;




    /**
     * The context must be an Activity, because share casts it to build the action and to finish it
     * after success. init runs here, so any fetch thread starts as soon as the object is built.
     */
    public ShareControl(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        init();
    }

    /**
     * init is called only from the constructor, so the entity null checks below are true at that
     * point. For SELECTED, BBS and DREAM a fetch starts only when "id" is present. Without an id
     * the status stays NORESULT for the life of the object.
     */
    private void init() {
        shareFlag = intent.getIntExtra("shareFlag", 0);
        id = intent.getStringExtra("id");
        // Start from "not ready" so a click before a fetch finishes is refused with a wait message
        // instead of sharing empty fields.
        isDataResultStatus = RESULT_STATUS_NORESULT;
        switch (shareFlag) {
            case SHARE_SELECTED:
                if (ri == null) {
                    if (id != null) {
                        new Thread(runnable).start();
                    }
                }
                break;
            // The recommend share takes all its text from resources and needs no fetched data, so
            // it is ready at once.
            case SHARE_RECOMMEND:
                isDataResultStatus = RESULT_STATUS_SUCCESS;
                break;
            case SHARE_BBS:
                if (fd == null) {
                    if (id != null) {
                        new Thread(runnable2).start();
                    }
                }
                break;
            case SHARE_DREAM:
                if (dr == null) {
                    if (id != null) {
                        new Thread(runnable3).start();
                    }
                }
                break;
            case SHARE_BANNER:
                // A missing bundle marks the share as failed right away. A present bundle counts
                // as success even if the "banner" entry is absent; click then finds banner null
                // and sets FAIL.
                Bundle bandle = intent.getBundleExtra("bundle");
                if (bandle == null) {
                    isDataResultStatus = RESULT_STATUS_FAIL;
                } else {
                    banner = (Banner) bandle.getSerializable("banner");
                    isDataResultStatus = RESULT_STATUS_SUCCESS;
                }
                break;
            case SHARE_REDIO:
                Bundle bandle2 = intent.getBundleExtra("bundle");
                if (bandle2 == null) {
                    isDataResultStatus = RESULT_STATUS_FAIL;
                } else {
                    dp = (Decompression) bandle2.getSerializable("dp");
                    isDataResultStatus = RESULT_STATUS_SUCCESS;
                }
                break;
            // The local testShareUrl only carries the raw extra. getTestShareUrl stores the
            // HTTPS-prefixed form in the field that click reads, and the test detail is fetched
            // without an id check.
            case SHARE_TEST:
                id = intent.getStringExtra("id");
                String testShareUrl = intent.getStringExtra("testShareUrl");
                getTestShareUrl(testShareUrl);
                new Thread(runnable4).start();
                break;
            // These three kinds read their entity from the bundle and mark success directly. Click
            // later verifies the entity and its nested parts before using them.
            case SHARE_CONSULTANT:
                Bundle bandle3 = intent.getBundleExtra("bundle");
                consultantUser = (ConsultantUser) bandle3.getSerializable("cu");
                isDataResultStatus = RESULT_STATUS_SUCCESS;
                break;
            case SHARE_LIVE:
                Bundle bandle4 = intent.getBundleExtra("bundle");
                live = (Live) bandle4.getSerializable("live");
                isDataResultStatus = RESULT_STATUS_SUCCESS;
                break;
            case SHARE_LIVE_PREVIEW:
                Bundle bandle5 = intent.getBundleExtra("bundle");
                live = (Live) bandle5.getSerializable("live");
                isDataResultStatus = RESULT_STATUS_SUCCESS;
                break;
        }
    }

    /**
     * Maps the status to a go/no-go answer and shows a toast for every refusal. For FAIL the
     * numeric shareFlag is appended, so a failed dream share shows the failure text followed by "
     * 3".
     */
    private boolean checkShareData() {
        switch (isDataResultStatus) {
            case RESULT_STATUS_NORESULT:
                StringUtils.makeText(context, "正在获取分享信息!请您稍后重试...");
                return false;
            case RESULT_STATUS_SUCCESS:
                return true;
            case RESULT_STATUS_FAIL:
                StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                return false;

            case RESULT_STATUS_NONET:
                StringUtils.makeText(context, getMyString(R.string.preview_no_net) + ",并重新打开分享窗口!");
                return false;
            default:
                StringUtils.makeText(context, "出现未知情况,暂时无法分享!");
                return false;
        }
    }

    /**
     * Runs on the main thread. The first status check refuses clicks while data is still loading
     * or has failed. The switch can then downgrade the status to FAIL when the kind's entity is
     * missing, and the second check stops the share before any null fields reach share. Exceptions
     * thrown while building are printed and swallowed.
     */
    public void click(SHARE_MEDIA meduim) {
        WLOG.d("shareFlag:" + shareFlag);
        if (!checkShareData()) {
            return;
        }

        String title = null;
        String content = null;
        String shareUrl = null;
        String imgUrl = null;
        try {
            switch (shareFlag) {
                case SHARE_SELECTED:
                    if (ri != null) {
                        // A null or empty sharable flag counts the same as "0": the article may
                        // not be shared, and the method returns without touching the status.
                        if (!StringUtils.isNotNull(ri.getSharable()) || ri.getSharable().equals("0")) {
                            StringUtils.makeText(context, context.getResources().getString(R.string.can_not_share));
                            return;
                        }
                        // setShareUrl rewrites ri's share URL from its detail or content path, so
                        // it must run before getShareUrl is read. Here the image path is appended
                        // to BASE_URL without a separating slash, unlike the banner, radio and
                        // test cases.
                        setShareUrl(ri);
                        title = ri.getTitle();
                        content = ri.getDescr();
                        shareUrl = ri.getShareUrl();
                        imgUrl = WebImplement.BASE_URL + ri.getImage();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                        isDataResultStatus = RESULT_STATUS_FAIL;
                    }
                    break;
                case SHARE_RECOMMEND:
                    title = context.getResources().getString(R.string.app_name);
                    content = context.getResources().getString(R.string.recommend_content);
                    // No imgUrl is set for this kind, so share falls back to the bundled default
                    // thumbnail.
                    shareUrl = getCommonShareUrl(Constant.recommendApp);
                    break;
                case SHARE_BBS:
                    if (fd != null) {
                        setForumDetailShareUrl(fd);
                        content = fd.getContent();
                        title = fd.getTitle();
                        shareUrl = fd.getShareUrl();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                        isDataResultStatus = RESULT_STATUS_FAIL;
                    }
                    break;
                case SHARE_DREAM:
                    // Both the record and its dream service must be present, since the title and
                    // type are read from the service.
                    if (dr != null && dr.getDreamService() != null) {
                        setDreamDetailShareUrl(dr);
                        // A "voice" dream shares a fixed resource text as its description instead
                        // of the service's content.
                        if ("voice".equals(dr.getDreamService().getType())) {
                            title = dr.getDreamService().getTitle();
                            content = context.getResources().getString(R.string.voice_dream_content);
                            shareUrl = dr.getShareUrl();
                        } else {
                            title = dr.getDreamService().getTitle();
                            content = dr.getDreamService().getContent();
                            shareUrl = dr.getShareUrl();
                        }
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                        isDataResultStatus = RESULT_STATUS_FAIL;
                    }
                    break;
                case SHARE_BANNER:
                    if (banner != null) {
                        setDreamBannerShareUrl(banner);
                        content = banner.getDescr();
                        title = banner.getTitle();
                        shareUrl = banner.getShareUrl();
                        imgUrl = WebImplement.BASE_URL + "/" + banner.getImg();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                        isDataResultStatus = RESULT_STATUS_FAIL;
                    }
                    break;
                case SHARE_REDIO:
                    if (dp != null) {
                        setDecompressionShareUrl(dp);
                        title = dp.getTitle();
                        content = dp.getSummary();
                        shareUrl = dp.getShareUrl();
                        imgUrl = WebImplement.BASE_URL + "/" + dp.getImage();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                        isDataResultStatus = RESULT_STATUS_FAIL;
                    }
                    break;
                case SHARE_TEST:
                    // Needs both the prefixed test link set in init and the test detail fetched by
                    // runnable4. The link is used as is, without the outer share wrapper.
                    if (StringUtils.isNotNull(testShareUrl) && td != null) {
                        title = td.getTitle();
                        content = td.getDescr();
                        shareUrl = testShareUrl;
                        imgUrl = WebImplement.BASE_URL + "/" + td.getImg();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                        isDataResultStatus = RESULT_STATUS_FAIL;
                    }
                    break;
                case SHARE_CONSULTANT:
                    if (consultantUser != null && consultantUser.getConsultant() != null && consultantUser.getUser() != null) {
                        title = consultantUser.getConsultant().getName();
                        content = context.getResources().getString(R.string.share_consultant_content);
                        // The consultant link is consultantHome plus the consultant id, wrapped
                        // and encoded by getCommonShareUrl. The thumbnail is the linked user's
                        // photo.
                        shareUrl = getCommonShareUrl(Constant.consultantHome + consultantUser.getConsultant().getId());
                        imgUrl = WebImplement.BASE_URL + consultantUser.getUser().getPhoto();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                        isDataResultStatus = RESULT_STATUS_FAIL;
                    }
                    break;
                case SHARE_LIVE:
                    if (live != null) {
                        title = live.getTitle();
                        content = live.getDescr();
                        // Live and live-preview shares differ only in the URL prefix placed before
                        // the live id.
                        shareUrl = getCommonShareUrl(Constant.shareLiveUrl + live.getId());
                        imgUrl = WebImplement.BASE_URL + live.getImage();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                        isDataResultStatus = RESULT_STATUS_FAIL;
                    }
                    break;
                case SHARE_LIVE_PREVIEW:
                    if (live != null) {
                        title = live.getTitle();
                        content = live.getDescr();
                        shareUrl = getCommonShareUrl(Constant.sharePreviewLiveUrl + live.getId());
                        imgUrl = WebImplement.BASE_URL + live.getImage();
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                        isDataResultStatus = RESULT_STATUS_FAIL;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Catches the FAIL set by the switch above. The toast has already been shown once by the
        // switch, and this check shows it again.
        if (!checkShareData()) {
            return;
        }

        // The tagContent strings passed here are the keys getChannelName maps to channel labels
        // for analytics. Media values without a case here do nothing.
        switch (meduim) {
            case SINA:
                // For selected articles the sharable rule is checked again, because this branch
                // can go to the short-link path instead of the fields built above.
                if (shareFlag == SHARE_SELECTED) {
                    if (ri != null) {
                        if (!StringUtils.isNotNull(ri.getSharable()) || ri.getSharable().equals("0")) {
                            StringUtils.makeText(context, context.getResources().getString(R.string.can_not_share));
                            return;
                        }
                        // setShareUrl rebuilds the wrapped, encoded link, so the 140 test measures
                        // the full outer URL. A 150-character result goes through
                        // getShortUrlRunnable and handler; a 100-character one is shared directly.
                        setShareUrl(ri);
                        // long links are shortened before sharing to Weibo
                        if (ri.getShareUrl().length() >= 140) {
                            WLOG.d(">=140");
                            new Thread(getShortUrlRunnable).start();
                        } else {
                            WLOG.d("else");
                            share(title, content, shareUrl, imgUrl, shareFlag, "sina", SHARE_MEDIA.SINA);
                        }
                    } else {
                        StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed) + " " + shareFlag);
                    }

                } else {
                    share(title, content, shareUrl, imgUrl, shareFlag, "sina", SHARE_MEDIA.SINA);
                }
                break;
            case WEIXIN:
                share(title, content, shareUrl, imgUrl, shareFlag, "weixin", SHARE_MEDIA.WEIXIN);
                break;
            case WEIXIN_CIRCLE:
                // For the recommend share to WeChat Moments, the recommend text is used as both
                // title and description.
                if (shareFlag == SHARE_RECOMMEND) {
                    share(content, content, shareUrl, imgUrl, shareFlag, "friendCricle", SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    share(title, content, shareUrl, imgUrl, shareFlag, "friendCricle", SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;
            case QQ:
                share(title, content, shareUrl, imgUrl, shareFlag, "qq", SHARE_MEDIA.QQ);
                break;
            case QZONE:
                share(title, content, shareUrl, imgUrl, shareFlag, "qqZone", SHARE_MEDIA.QZONE);
                break;
        }

    }


    private String getMyString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * The cast to Activity is outside the try block, so a non-Activity context throws before the
     * dialog appears. An empty title or description falls back to the app name, and an empty image
     * URL falls back to the share_default drawable.
     */
    private void share(String title, String content, String shareUrl, String imgUrl, final int tag, final String tagContent, SHARE_MEDIA plat) {
        WLOG.d("tag:"+tag);
        WLOG.d("media:"+plat);
        ShareAction shareAction = new ShareAction((Activity) context).setPlatform(plat);
        UMWeb web = new UMWeb(shareUrl);

        if (StringUtils.isNotNull(title)) {
            web.setTitle(title);
        } else {
            web.setTitle(context.getResources().getString(R.string.app_name));
        }

        if (StringUtils.isNotNull(content)) {
            web.setDescription(content);
        } else {
            web.setDescription(context.getResources().getString(R.string.app_name));
        }

        if (StringUtils.isNotNull(imgUrl)) {
            web.setThumb(new UMImage(context, imgUrl));
        } else {
            web.setThumb(new UMImage(context, R.drawable.share_default));
        }
        shareAction.withMedia(web);
        // Only a successful share records analytics. UM and zhuge each handle a subset of kinds
        // and ignore the rest, and the host Activity is then finished.
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA plat) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                UM(tag, tagContent);
                zhuge(tag, tagContent);
                WLOG.d("plat:platform" + plat);
                ((Activity) context).finish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                if (p != null && p.isShowing()) {
                    p.dismiss();
                }
                Toast.makeText(context, "分享失败:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                if (t != null) {
                    WLOG.d("plat:throw:" + t.getMessage());
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (p != null && p.isShowing()) {
                    p.dismiss();
                }
                Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }
        });

        // The dialog is created once per ShareControl and reused on later shares. It is shown just
        // before the share starts.
        try {
            if (p == null) {
                p = AppUtils.createDialog(context);
            }
            p.show();
            shareAction.share();
        } catch (Exception e) {
            WLOG.e("ERROR:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends the second analytics event for three kinds only: selected articles, banners and live
     * previews. Every other kind sends nothing here.
     */
    private void zhuge(int type, String tagContent) {
        switch (type) {
            case SHARE_SELECTED:
                siftZhuge(tagContent);
                break;
            case SHARE_BANNER:
                bannerZhuget(tagContent);
                break;
            case SHARE_LIVE_PREVIEW:
                bannerZhuget(tagContent);
                break;


        }
    }

    /**
     * Records the channel label under the "magazineShare" event. JSON or counting errors are
     * printed and ignored, so analytics never interrupts the success path.
     */
    private void siftZhuge(String tagContent) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("分享渠道", getChannelName(tagContent));
            AppUtils.zhugeCount("magazineShare", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the banner id next to the channel label for the "liveBannerShare" event. Any exception
     * raised while building it is caught and printed.
     */
    private void bannerZhuget(String tagContent) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("分享渠道", getChannelName(tagContent));
            jo.put("id", banner.getId());
            AppUtils.zhugeCount("liveBannerShare", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the share-library analytics event for selected, forum and radio shares. The other
     * kinds record no event of this type.
     */
    private void UM(int type, String tagContent) {
        switch (type) {
            case SHARE_SELECTED:
                siftUM(tagContent);
                break;
            case SHARE_BBS:
                forumUM(tagContent);
                break;
            case SHARE_REDIO:
                decomperssionUM(tagContent);
                break;
        }
    }


    /**
     * The "type" attribute is added only when the article was loaded, so the event still fires
     * with just the channel when ri is null.
     */
    private void siftUM(String tagContent) {
        Map<String, String> map = new HashMap<>();
        map.put("shareChannel", getChannelName(tagContent));
        if (ri != null) {
            map.put("type", ri.getTypeName());
        }
        MobclickAgent.onEvent(context, "siftShare", map);
    }

    private void forumUM(String tagContent) {
        Map<String, String> map = new HashMap<>();
        map.put("shareChannel", getChannelName(tagContent));
        if (fd != null) {
            map.put("type", fd.getPartName());
        }
        MobclickAgent.onEvent(context, "bbsShare", map);
    }

    private void decomperssionUM(String tagContent) {
        Map<String, String> map = new HashMap<>();
        map.put("shareChannel", getChannelName(tagContent));
        if (dp != null) {
            map.put("type", dp.getTitle());
        }
        MobclickAgent.onEvent(context, "decomperssionShare", map);
    }

    /**
     * Turns the internal platform key into its display label. An unknown key maps to an empty
     * string, so the event is still sent with a blank channel.
     */
    private String getChannelName(String tagContent) {
        return "sina".equals(tagContent) ? "新浪微博" :
                "friendCricle".equals(tagContent) ? "微信朋友圈" :
                        "weixin".equals(tagContent) ? "微信好友" :
                                "qq".equals(tagContent) ? "QQ好友" :
                                        "qqZone".equals(tagContent) ? "QQ空间" : "";
    }

    /**
     * Prefers the detail URL and falls back to the content path. A path that does not start with
     * Constant.http gets HTTPS_BASE_URL in front. The result is URL-encoded and placed as the url
     * parameter of Constant.shareUrl, followed by &id=. For example, a detail path "/a/1" with id
     * 7 becomes shareUrl?url=<encoded HTTPS_BASE_URL/a/1>&id=7.
     */
    private void setShareUrl(RelaxItem ri) {
        String url = null;
        if (StringUtils.isNotNull(ri.getDetailUrl())) {
            try {
                url = ri.getDetailUrl();
                if (!url.startsWith(Constant.http)) {
                    url = WebImplement.HTTPS_BASE_URL + ri.getDetailUrl();
                }
                // Encoding turns the inner link's ?, & and / into % escapes. Without it, the inner
                // link's own parameters would become parameters of the outer share URL. UTF-8 is a
                // charset every Java platform must support, so the catch is never taken in
                // practice.
                url = URLEncoder.encode(url, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ri.setShareUrl(Constant.shareUrl + "?url=" + url + "&id=" + ri.getId());
        } else {
            try {
                url = ri.getContent();
                if (!url.startsWith(Constant.http)) {
                    url = WebImplement.HTTPS_BASE_URL + ri.getContent();
                }
                url = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ri.setShareUrl(Constant.shareUrl + "?url=" + url + "&id=" + ri.getId());
        }
    }

    private void setForumDetailShareUrl(ForumDetail fd) {
        // The whole inner link is encoded together, so its "&share=true" becomes "%26share%3Dtrue"
        // and stays part of the url value instead of becoming a second outer parameter.
        String string = Constant.forumDetail + "?postId=" + fd.getId() + "&share=true";
        try {
            string = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        fd.setShareUrl(Constant.shareUrl + "?url=" + string);
    }

    /**
     * Chooses the dream page by the service version: "3.3" selects shareDream2, "3.5" selects
     * shareDream3, and any other value, or null, selects shareDream. The id appended is the
     * Intent's "id" field, not a value read from the record.
     */
    private void setDreamDetailShareUrl(DreamRecord dr) {
        String url;
        if (dr.getDreamService() != null && dr.getDreamService().getVersion() != null && dr.getDreamService().getVersion().equals("3.3")) {
            url = Constant.shareDream2;
        } else if (dr.getDreamService() != null && dr.getDreamService().getVersion() != null && dr.getDreamService().getVersion().equals("3.5")) {
            url = Constant.shareDream3;
        } else {
            url = Constant.shareDream;
        }
        String string = url + id;
        try {
            string = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        dr.setShareUrl(Constant.shareUrl + "?url=" + string);
    }

    /**
     * An article source starting with "http" is used as an absolute link. Any other source is
     * treated as a server path and joined to HTTPS_BASE_URL with a slash.
     */
    private void setDreamBannerShareUrl(Banner banner) {
        String url = null;
        if (banner != null && banner.getArticleSource() != null && banner.getArticleSource().startsWith("http")) {
            url = banner.getArticleSource();
        } else {
            url = WebImplement.HTTPS_BASE_URL + "/" + banner.getArticleSource();
        }
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        banner.setShareUrl(Constant.shareUrl + "?url=" + url);
    }

    /**
     * Links to the decompression page by appending the item id to decompressionShare, then wraps
     * the result like the other kinds.
     */
    private void setDecompressionShareUrl(Decompression dp) {
        String url = null;
        if (dp != null) {
            url = Constant.decompressionShare + dp.getId();
        }
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        dp.setShareUrl(Constant.shareUrl + "?url=" + url);
    }

    /**
     * Stores the test link in the field click reads. The extra is expected to be a server path,
     * because HTTPS_BASE_URL is always prepended.
     */
    private void getTestShareUrl(String testShareUrl2) {
        testShareUrl = WebImplement.HTTPS_BASE_URL + testShareUrl2;
        WLOG.d("test share:" + WebImplement.HTTPS_BASE_URL + testShareUrl2);
    }

    /**
     * Wraps any absolute link in the outer share page without an id parameter. For example,
     * consultantHome plus "12" becomes shareUrl?url=<encoded link>.
     */
    private String getCommonShareUrl(String url2) {
        String string = url2;
        try {
            string = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Constant.shareUrl + "?url=" + string;
    }

    /**
     * Runs on its own thread and needs a numeric id, because Integer.parseInt is applied to it.
     * SUCCESS is set even when the fetch returns null; click then sees ri null and marks FAIL.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                ri = WarmApplication.webInterface.getDetailById(Integer.parseInt(id));
                isDataResultStatus = RESULT_STATUS_SUCCESS;
            } else {
                isDataResultStatus = RESULT_STATUS_NONET;
            }

        }
    };
    /**
     * Same pattern for forum posts, except the id is passed to the fetch as a string.
     */
    private Runnable runnable2 = new Runnable() {

        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                fd = WarmApplication.webInterface.getForumDetailById(id);
                isDataResultStatus = RESULT_STATUS_SUCCESS;
            } else {
                isDataResultStatus = RESULT_STATUS_NONET;
            }

        }
    };
    /**
     * Fetches without a connectivity check, so this path never sets NONET. A null result is caught
     * later in click as FAIL.
     */
    private Runnable runnable3 = new Runnable() {

        public void run() {
            dr = WarmApplication.webInterface.getDreamDetail(Integer.parseInt(id));
            isDataResultStatus = RESULT_STATUS_SUCCESS;
        }
    };
    /**
     * Progress dialog created lazily by share and dismissed on error or cancel.
     */
    private Dialog p;

    /**
     * Fetches the test detail that click needs alongside testShareUrl. SUCCESS is set regardless
     * of what the fetch returns.
     */
    private Runnable runnable4 = new Runnable() {

        @Override
        public void run() {
            td = WarmApplication.webInterface.getTestDetail(Integer.parseInt(id));
            isDataResultStatus = RESULT_STATUS_SUCCESS;
        }
    };

    /**
     * Runs off the main thread because it makes a network request. It does not share directly; it
     * posts the short link to handler so the dialog and share action are built on the main thread.
     */
    private Runnable getShortUrlRunnable = new Runnable() {
        @Override
        public void run() {
            String shortUrl = WarmApplication.webInterface.getShortUrl(ri.getShareUrl());
            Message msg = new Message();
            msg.what = getShortUrlSuccess;
            msg.obj = shortUrl;
            handler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == getShortUrlSuccess) {
                String shortUrl = (String) msg.obj;
                // An empty short link shows the failure text without the shareFlag suffix. A valid
                // one replaces ri's share URL and is shared to Weibo with the article's own title,
                // description and image.
                if (StringUtils.isNotNull(shortUrl)) {
                    ri.setShareUrl(shortUrl);
                    share(ri.getTitle(), ri.getDescr(), ri.getShareUrl(), WebImplement.BASE_URL + ri.getImage(), shareFlag, "sina", SHARE_MEDIA.SINA);
                } else {
                    StringUtils.makeText(context, context.getResources().getString(R.string.share_content_get_failed));
                }
            }
        }
    };
}

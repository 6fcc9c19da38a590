/*
 * Lazy singleton that connects the WarmIm SDK to the app's screens and login state. initWarmIm
 * passes the app name, version name and HTTPS base URL with a listener whose callbacks renew the
 * token, record forced logouts and open activities for tests, courses, call details, evaluations
 * and user home pages; it then hands over the stored token. setUsername and setToken forward later
 * changes straight to WarmIm.
 */
package com.renritor.warmapp.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.CallDetailActivity;
import com.renritor.warmapp.activity.ConsultantEvaluateAcitivity;
import com.renritor.warmapp.activity.TestWebviewActivity;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.fragment.TestListFragment;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.tencentim.entity.Course;
import com.pelleria.tencentim.init.WarmIm;

public class WarmImHelper {
    private static WarmImHelper imHelper;

    public static WarmImHelper getInstance() {
        if (imHelper == null) {
            imHelper = new WarmImHelper();
        }
        return imHelper;
    }

    private WarmImHelper() {
    }

    /**
     * 初始化唯心会话SDK
     */
    public void initWarmIm() {
        WarmIm.initWarmIm("WarmHeart", SystemUtils.getAppVersionName(),
                WebImplement.HTTPS_BASE_URL, new WarmIm.WarmImListener() {
                    @Override
                    public String reloginGetToken() {

                        // The token is read after reLogin returns, so the SDK gets a fresh token
                        // only if reLogin has already saved it to preferences.
                        WebClient.reLogin();
                        String token = FileUtils.getMessage(WarmApplication.spf1, Constant.token);
                        WLOG.d("im 401 reLogin");
                        return token;
                    }

                    @Override
                    public String onForceOffline(int forceOfflineType) {
                        // Only forced-offline type 2 clears the login flag and sets chatIsOutLogin
                        // to "true"; other types change nothing, and null is returned in every
                        // case.
                        if (forceOfflineType == 2) {
                            FileUtils.addMessage(WarmApplication.spf1, Constant.isLoginEMChatSuccess, "");
                            FileUtils.addMessage(WarmApplication.spf1, Constant.chatIsOutLogin, "true");
                        }
                        return null;
                    }

                    @Override
                    public void onTestRecommend(int testId, Context context) {
                        TestListFragment.goToTest(testId, context);
                    }

                    @Override
                    public void onTestIRecommend(int testId, Context context) {
                        // The test id and the stored token are joined with "&" and followed by the
                        // consultant rule. Example: id 12 gives testTopicResult + "12&" + token +
                        // "&testIRule=consultant".
                        String url = Constant.testTopicResult + testId + "&" +
                                FileUtils.getMessage(WarmApplication.spf1, Constant.token) +
                                "&testIRule=consultant";
                        Intent intent = new Intent(context, TestWebviewActivity.class);
                        intent.putExtra("title", context.getResources().getString(R.string.test_history_list));
                        intent.putExtra("url",url);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onCourseRecommend(int courseType, Course courseInfo, Context context) {
                        // A null course is ignored and opens nothing.
                        if(courseInfo != null) {
                            String url = null;
                            String playUrl = null;
                            // A non-series course builds its play URL from its first item, so it
                            // must have at least one item; the course id is appended below after
                            // "&courseId=".
                            if(courseInfo.getIsSeries() == 0){
                                playUrl = Constant.COURSE_PLAY + courseInfo.getItems().get(0).getId() + "&courseId=";
                            }
                            // A series opens COURSE_OWN when it is paid for and bought, and
                            // COURSE_DETAIL otherwise. A single course opens its play URL when it
                            // is free or bought, and COURSE_DETAIL when it is paid but not bought.
                            if (courseInfo.getIsSeries() == 1) {
                                if (courseInfo.getIsFee() == 1) {
                                    if (courseInfo.getHasBuyCode() == 1) {
                                        url = Constant.COURSE_OWN;
                                    } else if (courseInfo.getHasBuyCode() == 0) {
                                        url = Constant.COURSE_DETAIL;
                                    }
                                } else if (courseInfo.getIsFee() == 0) {
                                    url = Constant.COURSE_DETAIL;
                                }
                            } else if (courseInfo.getIsSeries() == 0) {
                                if (courseInfo.getIsFee() == 1) {
                                    if (courseInfo.getHasBuyCode() == 1) {
                                        url = playUrl;
                                    } else if (courseInfo.getHasBuyCode() == 0) {
                                        url = Constant.COURSE_DETAIL;
                                    }
                                } else if (courseInfo.getIsFee() == 0) {
                                    url = playUrl;
                                }
                            }
                            // Appends the course id to the chosen base. Example: single, paid,
                            // bought gives COURSE_PLAY + itemId + "&courseId=" + courseId.
                            url += courseInfo.getId();
                            Intent intent = new Intent(context,WebviewActivity.class);
                            WLOG.d("course url:" + url);
                            intent.putExtra("url",url);
                            intent.putExtra("title","课程");
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onVoiceDetail(int consultType, ConsultingService cs, Context context) {
                        // The service goes in a Bundle under "cs", and that Bundle is stored as
                        // the "bundle" extra.
                        Intent intent = new Intent(context,CallDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cs",cs);
                        intent.putExtra("bundle",bundle);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onConsultEvaluate(int consultType, ConsultingService cs, Context context) {
                        // The evaluation screen takes a ConsultingRecord, so the service is
                        // wrapped in a new record passed under "cr".
                        ConsultingRecord cr = new ConsultingRecord();
                        cr.setService(cs);

                        Intent intent = new Intent(context, ConsultantEvaluateAcitivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cr",cr);
                        intent.putExtra("bundle",bundle);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onHeadImgClick(String userId,Context context) {
                        AppUtils.goToHomeActivity(context, userId);
                    }
                });
                // Hands over the token stored at init time; later tokens reach the SDK only
                // through setToken.
                WarmIm.setToken(FileUtils.getMessage(WarmApplication.spf1, Constant.token));
    }

    public void setUsername(String username){
        WarmIm.setUsername(username);
    }

    public void setToken(String token){
        WarmIm.setToken(token);
    }
}

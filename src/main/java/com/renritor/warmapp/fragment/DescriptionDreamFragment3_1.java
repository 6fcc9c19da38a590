/*
 * First step of describing a daytime dream. The user types the dream, and the next button passes a
 * DreamService record in the arguments of DescriptionDreamFragment3_2, which replaces this
 * fragment. Arguments may bring an existing record under "ds" and an isShow flag. When isShow is
 * set, a notice dialog opens unless the user's UserFlag has explainDreamNeedKnow equal to 1. When
 * the fragment is destroyed, any non-empty text is saved through saveDreamRecord, which inserts or
 * updates the record in WarmApplication.dbManager.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.dialog.ExplainDreamNeedKnowDialog;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;

@SuppressLint("NewApi")
public class DescriptionDreamFragment3_1 extends Fragment implements
        View.OnClickListener {
    private Context context;
    private LinearLayout backLL;
    private Button nextStepButton;
    private TextView centerTitle;
    private EditText editText;
    /**
     * Stays false unless the arguments Bundle supplies it.
     */
    private boolean isShow = false;
    private DreamService ds;
    private InputMethodManager imm;
    private LinearLayout shareLL;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        context = getActivity();
        // This static field on the activity is reset to 1 every time this view is built.
        DescriptionDreamActivity.currentQuestion = 1;

        Bundle bundle = getArguments();
        if (bundle != null) {
            isShow = bundle.getBoolean("isShow");
            ds = (DreamService) bundle.getSerializable("ds");
        }

        UserFlag uf = WarmApplication.dbManager.findUserFlagByUserName(FileUtils
                .getMessage(WarmApplication.spf1, Constant.mUsername));
        // The notice is shown when the user has no flag row or the flag is not 1; a stored 0 shows
        // it.
        if (isShow && (uf == null || uf.getExplainDreamNeedKnow() != 1)) {
            ExplainDreamNeedKnowDialog dialog = new ExplainDreamNeedKnowDialog(context,
                    R.style.shareDialog, true);
            dialog.show();
        }

        // The layout is inflated without a parent; the fragment framework attaches the returned
        // view.
        View v = inflater.inflate(R.layout.description_dream_fragment3_1, null, false);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        backLL = (LinearLayout) v.findViewById(R.id.back_ll);
        shareLL = (LinearLayout) v.findViewById(R.id.share_LL);
        centerTitle = (TextView) v.findViewById(R.id.center_title);
        editText = (EditText) v.findViewById(R.id.edit);
        nextStepButton = (Button) v.findViewById(R.id.next_step_button);

        shareLL.setVisibility(View.GONE);
        backLL.setOnClickListener(this);
        centerTitle.setText(context.getResources().getString(R.string.daydream));
        nextStepButton.setOnClickListener(this);
        if (ds != null) {
            editText.setText(ds.getContent());
            // Puts the cursor after the restored text. The null check keeps length() from being
            // called on missing content.
            if (ds.getContent() != null)
                editText.setSelection(ds.getContent().length());
        }

        return v;
    }

    /**
     * 保存白天梦境内容
     */
    private void saveDreamRecord(final String content) {
        // With no record, a new one is inserted and keeps the returned row id cast to int.
        // Otherwise the existing record is overwritten and updated. Both paths set question 1,
        // state dreamNoSubmit, and a fresh yyyy-MM-dd HH:mm:ss timestamp.
        if (ds == null) {
            ds = new DreamService();
            ds.setContent(content);
            ds.setCustomerName(FileUtils.getMessage(WarmApplication.spf1,
                    Constant.mUsername));
            ds.setCurrentQuestion(1);
            ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
            ds.setState(Constant.dreamNoSubmit);
            ds.setVersion("3.5");
            long id = WarmApplication.dbManager.addDreamRecord(ds);
            ds.setId((int) id);
        } else {
            ds.setContent(content);
            ds.setCustomerName(FileUtils.getMessage(WarmApplication.spf1,
                    Constant.mUsername));
            ds.setCurrentQuestion(1);
            ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
            ds.setState(Constant.dreamNoSubmit);
            ds.setVersion("3.5");
            WarmApplication.dbManager.updateDreamRecord(ds);
        }

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                ((Activity) context).finish();
                break;
            case R.id.next_step_button:// 进入下一题
                // Hides the keyboard before the fragment is swapped.
                if (imm != null)
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // The transaction is opened before validation but committed only when text is
                // present.
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                String editStr = editText.getText().toString().trim();
                // Input that is blank after trim gets a toast and no navigation.
                if (StringUtils.isNotNull(editStr)) {
                    // An existing record is passed on unchanged. Its new text is written in
                    // onDestroy once the replace destroys this fragment.
                    if (ds == null) {
                        ds = new DreamService();
                        ds.setCustomerName(FileUtils.getMessage(WarmApplication.spf1,
                                Constant.mUsername));
                        ds.setCurrentQuestion(1);
                        ds.setCreateTime(DateUtils.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        ds.setState(Constant.dreamNoSubmit);
                        ds.setContent(editStr);
                        ds.setVersion("3.5");
                        long id = WarmApplication.dbManager.addDreamRecord(ds);
                        ds.setId((int) id);
                    }
                    DescriptionDreamFragment3_2 fragment = new DescriptionDreamFragment3_2();
                    Bundle bundle = new Bundle();
                    // The next fragment reads the record from its arguments under "ds".
                    bundle.putSerializable("ds", ds);
                    fragment.setArguments(bundle);

                    fragmentTransaction.replace(R.id.fragment, fragment);
                    fragmentTransaction.commit();
                } else {
                    StringUtils.makeText(context,
                            context.getString(R.string.description_dream_no_content));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Trimmed text is saved whether or not a record exists; for example, "  rain " is stored
        // as "rain". Empty text leaves the database untouched.
        String editStr = editText.getText().toString().trim();
        if (ds != null) {
            if (StringUtils.isNotNull(editStr)) {
                saveDreamRecord(editStr);
            }
        } else {
            if (StringUtils.isNotNull(editStr)) {
                saveDreamRecord(editStr);
            }
        }
    }

}

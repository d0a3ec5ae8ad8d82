/*
 * Collects a feedback report (category, type, text, attachments and, in the internal layout,
 * handler, reproducibility, contact and urgency) and submits it, or caches it to a file when there
 * is no network. The internal-feedback and normal-feedback flags pick one of two layouts, and many
 * view fields are only bound in the internal one, so code that touches them checks for null or
 * re-tests the same flags. Attachments live in two index-aligned lists: datas holds the grid row
 * maps (path, mediaType, uploadstatus, progress), and mediaBeanList holds local beans that the
 * upload observers fill with server URLs and video ids. Each picked file is appended to both lists
 * and uploaded at once. submitFeedback stops while the grid adapter reports an upload still
 * running, then reads the URLs back in list order.
 */
package com.tencent.aisee.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.tencent.aisee.AiSee;
import com.tencent.aisee.R;
import com.tencent.aisee.activity.adapter.CategoryListViewAdapter;
import com.tencent.aisee.activity.adapter.GridViewAddImagesAdapter;
import com.tencent.aisee.activity.adapter.MediaFileLocalBean;
import com.tencent.aisee.activity.adapter.VideFileUploadBean;
import com.tencent.aisee.global.GlobalConfig;
import com.tencent.aisee.network.model.CallbackData;
import com.tencent.aisee.network.model.Category;
import com.tencent.aisee.network.model.Member;
import com.tencent.aisee.network.request.FeedbackRequestBody;
import com.tencent.aisee.network.response.HttpResult;
import com.tencent.aisee.network.response.ResponseParser;
import com.tencent.aisee.proguard.ApiClient;
import com.tencent.aisee.proguard.ApiObserver;
import com.tencent.aisee.proguard.AppSettingsUtils;
import com.tencent.aisee.proguard.CollectionUtils;
import com.tencent.aisee.proguard.CommandReceiver;
import com.tencent.aisee.proguard.FileCacheUtils;
import com.tencent.aisee.proguard.ImageCompressor;
import com.tencent.aisee.proguard.NetworkUtils;
import com.tencent.aisee.proguard.PermissionUtils;
import com.tencent.aisee.proguard.ToastUtils;
import com.tencent.aisee.proguard.UploadCallback;
import com.tencent.aisee.proguard.UriPathResolver;
import com.tencent.aisee.proguard.VideoPlayer;
import com.tencent.aisee.views.CustomGridView;
import com.tencent.aisee.views.LoadingDialog;
import com.tencent.aisee.views.SubListView;
import com.tencent.aisee.views.UrgencySelectDialog;
import com.tencent.mobilebase.android.log.Log;
import com.tencent.mobilebase.mediaselect.media.MediaSelectorManager;
import com.tencent.mobilebase.mediaselect.media.common.ImageLoader;
import com.tencent.mobilebase.mediaselect.media.config.DVListConfig;
import com.tencent.mobilebase.mediaselect.media.enumtype.DVMediaType;
import com.tencent.mobilebase.mediaselect.media.listener.OnSelectMediaListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 提交反馈界面的实现
 */

public class SendFeedbackActivity extends BaseAbstractActivity implements GridViewAddImagesAdapter.OnDeleteActionListener, CommandReceiver.WtyInjectListener  {

    public static final String TAG = SendFeedbackActivity.class.getSimpleName();

    /**
     * Used only by the remaining-characters counter, which shows this minus the text length; for
     * example, 150 typed characters display 250.
     */
    public static final int MAX_WORD_SIZE = 400;

    /**
     * Created only in the internal layout, directly over categoryList, so later changes to that
     * list appear after notifyDataSetChanged.
     */
    public CategoryListViewAdapter adapter;

    public SubListView categoryListView;

    public RelativeLayout rlHandlePerson;

    public EditText etHandlePerson;

    public RelativeLayout wtyProblemSureLayout;

    public RadioGroup rbQuestionTypeGroup;

    public RadioGroup rbProblemType;

    public RelativeLayout wtyFeedbackPersonRtxLayout;

    public EditText etFeedbackPersonRtx;

    public TextView tvReplayResult;

    public TextView tvLogResult;

    public RelativeLayout wtyRecurrentProblemResultLayout;

    public TextView urgencyDegreeTv;

    public RelativeLayout wtyUrgencyDegreeRl;

    //反馈类型，1为产品建议。2为功能异常
    public String fbType = "2";

    /**
     * Cleared and rebuilt on every submit from the server URLs of the image beans, in
     * mediaBeanList order.
     */
    public List<String> imgs = new ArrayList<>();

    public GridViewAddImagesAdapter gridViewAddImagesAdapter;

    public CustomGridView attachGridView;

    public Button btnSubmit;

    public EditText etContent;

    public TextView tvWorkCount;

    /**
     * Holds the message body that was last sent; submitFeedback may append "@" and the handler
     * name before sending.
     */
    public String msg;

    /**
     * Screenshot path from the launching intent; when present it becomes the first attachment, at
     * index 0.
     */
    public String screenShotPath;

    /**
     * Last path picked or resolved; result cases 1, 2 and 4 overwrite and reuse it, and case 1
     * uploads whatever it holds at that moment.
     */
    public String selectedImagePath;

    /**
     * Grid rows in display order; the upload observers address a row by its index here, so
     * removing a row shifts every later index.
     */
    public List<Map<String, Object>> datas;

    /**
     * Per-attachment type markers sent with the request, 0 for image and 1 for video, in grid
     * order.
     */
    public List<Integer> uploadIndexes = new ArrayList<>();

    /**
     * Kept index-aligned with datas; each bean gets its cdnUrl (and fileId for videos) from the
     * upload observer at the same position.
     */
    public List<MediaFileLocalBean> mediaBeanList = new ArrayList<>();

    public List<UploadCallback> fileUploadObservers = new ArrayList<>();

    /**
     * Sent as partId with every request.
     */
    public String partId = "";

    public LoadingDialog loadingDialog;

    /**
     * Autocomplete popup under the handler field; exists only in the internal layout (initPop).
     */
    public ListPopupWindow listPopupWindow;

    public ArrayAdapter searchAdapter;

    /**
     * Backing list of searchAdapter; only changed on the main thread, through handler.post in
     * startSearch.
     */
    public List<String> searchList = new ArrayList<>();

    /**
     * Set just before a popup pick writes the field, so the afterTextChanged that this setText
     * triggers skips one search.
     */
    public boolean isFinished = false;

    /**
     * Filled first from the category.txt cache, then replaced by the network list; in normal mode
     * it is passed whole to CategoryActivity.
     */
    public List<Category> categoryList = new ArrayList<>();

    /**
     * Category leaf id sent with the request; null or empty blocks submit. It comes from a
     * childless list item or from the CategoryActivity result.
     */
    public String levelId;

    public TextView tvCategory;

    /**
     * Null until getMemberList responds; read by the search thread, which then finds no matches.
     */
    public List<Member> memberList;

    /**
     * "1" for the yes button and "2" for the no button; it stays null until one is checked, which
     * blocks submit when both flags are on.
     */
    public String wtyProblemAppearType;
    public Button btnRecurrentProblem;
    /**
     * Starts true and becomes false whenever initData finds no log or replay path; it is sent in
     * the done broadcast.
     */
    public boolean isFromShakeRecurrentProblem = true;
    public String wtyLogPath;
    public String wtyReplayPath;

    /**
     * Key into urgencyTextMap ("Low", "Middle" or "High"), changed by the urgency dialog and sent
     * in the done broadcast.
     */
    public String urgencyDegree = "Middle";

    /**
     * Maps urgency keys to the localized labels shown in urgencyDegreeTv.
     */
    public Map<String, String> urgencyTextMap = new HashMap<>();

    /**
     * Held only while the dialog is open; the selection callback clears it.
     */
    public UrgencySelectDialog urgencyDialog;


    /**
     * The internal layout is used only when the internal flag is on and the normal-feedback
     * setting is off; every other case gets the normal layout.
     */
    @Override
    public int getContentViewId() {
        if(AiSee.getInternalFeedback() && !GlobalConfig.getInstance().isNormalFeedback()) {
            return R.layout.com_tencent_aisee_sendfeeback_internal;
        }
        return R.layout.com_tencent_aisee_sendfeeback_normal;
    }

    /**
     * Relies on the views and loadingDialog already existing, because it sets categoryListView's
     * adapter and starts the screenshot upload, which shows the dialog.
     */
    @Override
    public void initData() {

        // Asynchronous; its reply replaces whatever the cache read below puts into categoryList.
        getCategoryList();

        screenShotPath = getIntent().getStringExtra("screenShotPath");
        // Seeds selectedImagePath so a later request-code-1 result re-adds this screenshot.
        selectedImagePath = screenShotPath;
        if (!TextUtils.isEmpty(screenShotPath)) {
            MediaFileLocalBean mediaFileLocalBean = new MediaFileLocalBean();
            mediaFileLocalBean.setLocalPath(screenShotPath);
            mediaFileLocalBean.setMediaType("image");
			
            //把第一张图片封装到GridView中
            mediaBeanList.add(mediaFileLocalBean);
            // Position 0 because the screenshot is the first bean and the first row. The row is
            // appended just after the upload starts, and the observers ignore callbacks whose
            // index is not yet in datas.
            uploadImage(screenShotPath,false,0);
            notifyGridView(screenShotPath,"image");
        }
        //读取本地缓存的问题分类
        List<Category> localList = (List<Category>)FileCacheUtils.readObject(mContext, "category.txt");
        // A missing or unreadable cache yields null, and the list stays empty until the network
        // reply arrives.
        if(localList != null) {
            Log.info(localList.toString());
            categoryList.addAll(localList);
        }
        // Guards adapter creation and the member fetch; an exception here only leaves the category
        // list without an adapter.
        try{
            if(AiSee.getInternalFeedback() && !GlobalConfig.getInstance().isNormalFeedback()) {
                adapter = new CategoryListViewAdapter(this, categoryList);
                categoryListView.setAdapter(adapter);
                // Member names feed the handler autocomplete, so they are fetched only in the
                // internal layout.
                getMemberList();
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        // Lets the broadcast receiver push a contact account into the form through inject().
        if(AiSee.getBroadCastReceiver() != null) {
            AiSee.getBroadCastReceiver().setInjectListener(this);
        }
        // The log and replay paths are kept only when both the recurrent-problem and internal
        // flags are on; otherwise they are nulled and the result block is hidden where it exists.
        if(AiSee.getWtyRecurrentProblem()) {
            if(AiSee.getInternalFeedback()) {
                wtyLogPath = getIntent().getStringExtra("wty_log_path");
                wtyReplayPath = getIntent().getStringExtra("wty_replay_path");
                if(tvLogResult != null) {
                    tvLogResult.setText(wtyLogPath);
                }
                if(tvReplayResult != null) {
                    tvReplayResult.setText(wtyReplayPath);
                }
                // With neither path supplied, the report is treated as not coming from a shake
                // reproduction, and the result block is hidden.
                if(wtyLogPath == null && wtyReplayPath == null) {
                    isFromShakeRecurrentProblem = false;
                    if(wtyRecurrentProblemResultLayout != null) {
                        wtyRecurrentProblemResultLayout.setVisibility(View.GONE);
                    }

                }
            } else {
                wtyLogPath = null;
                wtyReplayPath = null;
                isFromShakeRecurrentProblem = false;
                if(wtyRecurrentProblemResultLayout != null) {
                    wtyRecurrentProblemResultLayout.setVisibility(View.GONE);
                }
            }
        } else {
            wtyLogPath = null;
            wtyReplayPath = null;
            isFromShakeRecurrentProblem = false;
        }

        //进入问题反馈界面时发送通知
        Intent intent = new Intent("com.tencent.aisee.wty.sd.fb.enter.out");
        // Local broadcast announcing that the feedback screen opened; it reaches only receivers in
        // this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        // Must run before initInternalView, which reads the map for the initial label.
        urgencyTextMap.put("Low", getString(R.string.urgency_low));
        urgencyTextMap.put("Middle", getString(R.string.urgency_middle));
        urgencyTextMap.put("High", getString(R.string.urgency_high));

        datas = new ArrayList<Map<String, Object>>();

        // The adapter shares the datas list itself, so adding to or removing from datas and then
        // notifying updates the grid.
        gridViewAddImagesAdapter = new GridViewAddImagesAdapter(datas, this);
        // Caps the grid at 6 attachments; pickMediaFiles sizes the selector from the adapter
        // count.
        gridViewAddImagesAdapter.setMaxImages(6);
        gridViewAddImagesAdapter.setOnDeleteActionListener(this);

        attachGridView = (CustomGridView) findViewById(R.id.gv_add_pic);
        attachGridView.setAdapter(gridViewAddImagesAdapter);

        attachGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.debug(TAG, "onItemClick position: " + position);
                Map<String, Object> value = gridViewAddImagesAdapter.getItem(position);
                // Without the permission reported by PermissionUtils, clicks on any tile do
                // nothing.
                if(PermissionUtils.hasPermission(mContext)) {
                    // An empty map is the add tile; every attachment row carries path, mediaType,
                    // uploadstatus and progress.
                    if (value.size() == 0){
                        //点击了添加图片按钮
                        pickMediaFiles();
                    } else {
                        String mediaType = (String) value.get("mediaType");
                        String path = (String) value.get("path");
                        String uploadStatus = (String) value.get("uploadstatus");
                        // uploadstatus is "1" while uploading, "0" after success and "2" after
                        // failure; only failed rows retry here, re-uploading the original path at
                        // the same position.
                        if (uploadStatus.equals("2")) {
                            //回传状态为失败则点击重试
                            if(mediaType.equals("image")) {
                                uploadImage(path,false,position);
                            } else if(mediaType.equals("video")) {
                                uploadVideo(path,false,position);
                            }
                            return;
                        }
                        // A finished or still-running row opens a preview instead: images go to
                        // the editor with request code 7, videos to the player.
                        if (mediaType.equals("image")) {
                            //预览图片
                            previewPicture(position, path);
                        } else if (mediaType.equals("video")) {
                            VideoPlayer.play(SendFeedbackActivity.this, path);
                        }
                    }
                }

            }
        });

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        etContent = (EditText) this.findViewById(R.id.et_content);
        tvWorkCount = (TextView) this.findViewById(R.id.tv_work_count);

        //输入正文后，监听显示输入字数的控件
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the remaining count after each change; for example, 395 characters display
                // 5.
                tvWorkCount.setText(String.valueOf(MAX_WORD_SIZE - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.debug(TAG, msg);
            }
        });

        //获取用户选择的反馈类型
        rbQuestionTypeGroup = (RadioGroup) this.findViewById(R.id.rb_question_type);
        rbQuestionTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Bug sets type "2" and suggestion sets type "1", matching the default of "2".
                if (rbQuestionTypeGroup.getCheckedRadioButtonId() == R.id.rb_bug_type) {
                    fbType = "2";
                } else if (rbQuestionTypeGroup.getCheckedRadioButtonId() == R.id.rb_suggest_type) {
                    fbType = "1";
                }

                Log.debug(TAG, "fbType:" + fbType);
            }
        });

        // The dialog is created before any upload can call show() on it.
        initLoadingDialog();
        // The same condition as getContentViewId, so only views present in the inflated layout are
        // looked up.
        if(AiSee.getInternalFeedback() && !GlobalConfig.getInstance().isNormalFeedback()) {
            initInternalView();
            initPop();
        } else {
            initNormalView();
        }

        //增加系统媒体库资源展示
        MediaSelectorManager.getInstance().initImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, String imagUrl, ImageView imageView) {
                // Glide loads the selector's thumbnails.
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imagUrl);
                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        android.util.Log.e(TAG, "加载失败--》" + e.getMessage() + "\t加载地址-->" + imagUrl);
                        // Returning false lets Glide carry on with its own failure and resource
                        // handling; the listener only logs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                requestBuilder.into(imageView);
            }
        });

    }

    /**
     * 初始化加载对话框
     */
    private void initLoadingDialog() {
        // Cancelable, so the user can close it while uploads continue in the background.
        loadingDialog = new LoadingDialog.Builder(mContext)
                .setMessage("正在处理...")
                .setCancelable(true)
                .create();

    }

    /**
     * In the normal layout only the category title is bound; the internal-only fields stay null,
     * so the code guards them.
     */
    private void initNormalView() {
        tvCategory = (TextView)findViewById(R.id.tv_category_title);
    }

    private void initInternalView() {

        categoryListView = (SubListView)findViewById(R.id.lv_category);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A category with children opens CategoryActivity (request 8) and clears levelId
                // until a leaf comes back; a leaf sets levelId and the content hint at once.
                if (adapter != null) {
                    adapter.setChecked(position);
                    adapter.notifyDataSetChanged();
                    Category category = adapter.getItem(position);
                    if(!CollectionUtils.isEmpty(category.getChildren())) {
                        Intent intent = new Intent(mContext, CategoryActivity.class);
                        intent.putExtra("children", (Serializable)category.getChildren());
                        startActivityForResult(intent,8);
                        etContent.setHint("");
                        levelId = "";
                    } else {
                        etContent.setHint(category.getTips());
                        levelId = category.getLevelId();
                    }
                    Log.debug(TAG, "levelId:" + levelId);
                }
            }
        });

        rlHandlePerson = (RelativeLayout)findViewById(R.id.rl_handle_person);

        etHandlePerson = (EditText)findViewById(R.id.et_handle_person);
        etHandlePerson.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text closes the popup without searching.
                if (s.toString().trim().isEmpty()) {
                    listPopupWindow.dismiss();
                    return;
                }
                // Consumes the flag set by a popup pick so that filling in the chosen name does
                // not reopen the popup.
                if (isFinished) {
                    isFinished = false;
                    return;
                }
                // Each edit starts its own search thread; results are applied in the order the
                // threads post them.
                startSearch(s.toString());
            }
        });

        /*-------InternalFeedback选项------*/
        rlHandlePerson.setVisibility(AiSee.getInternalFeedback() ? View.VISIBLE : View.GONE);


        //下面是自定义改造相关控件
        wtyProblemSureLayout = (RelativeLayout)this.findViewById(R.id.wty_problem_sure);
        // Reproducibility choice; submit requires it when both the recurrent-problem and internal
        // flags are on.
        rbProblemType = (RadioGroup) this.findViewById(R.id.rb_problem_type);
        rbProblemType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (rbProblemType.getCheckedRadioButtonId() == R.id.rb_problem_sure_yes) {
                    wtyProblemAppearType = "1";
                } else if (rbProblemType.getCheckedRadioButtonId() == R.id.rb_problem_sure_no) {
                    wtyProblemAppearType = "2";
                }

                Log.debug(TAG, "fbProblemAppearType:" + wtyProblemAppearType);
            }
        });

        wtyFeedbackPersonRtxLayout = (RelativeLayout)this.findViewById(R.id.wty_fb_person);
        etFeedbackPersonRtx = (EditText)this.findViewById(R.id.et_fb_person);
        wtyRecurrentProblemResultLayout = (RelativeLayout)this.findViewById(R.id.wty_recurrent_problem_result);
        btnRecurrentProblem = (Button)this.findViewById(R.id.btn_recurrent_problem);
        // The activity's onClick broadcasts a reproduction start and closes this screen.
        btnRecurrentProblem.setOnClickListener(this);

        tvLogResult = (TextView) this.findViewById(R.id.tv_log_result);
        tvReplayResult = (TextView) this.findViewById(R.id.tv_replay_result);

        wtyUrgencyDegreeRl = (RelativeLayout)this.findViewById(R.id.urgency_degree);
        urgencyDegreeTv = (TextView)this.findViewById(R.id.urgency_text);
        wtyUrgencyDegreeRl.setOnClickListener(this);
        // Shows the default "Middle" label until the dialog picks another degree.
        urgencyDegreeTv.setText(urgencyTextMap.get(urgencyDegree));

        //内部反馈且开启问题复现时显示以下控件，否则隐藏
        if(AiSee.getWtyRecurrentProblem() && AiSee.getInternalFeedback()) {
            wtyRecurrentProblemResultLayout.setVisibility(View.VISIBLE);
            wtyProblemSureLayout.setVisibility(View.VISIBLE);
            wtyFeedbackPersonRtxLayout.setVisibility(View.VISIBLE);
            wtyUrgencyDegreeRl.setVisibility(View.VISIBLE);
        } else {
            wtyRecurrentProblemResultLayout.setVisibility(View.GONE);
            wtyProblemSureLayout.setVisibility(View.GONE);
            wtyFeedbackPersonRtxLayout.setVisibility(View.GONE);
            wtyUrgencyDegreeRl.setVisibility(View.GONE);
        }


    }

    /**
     * Builds the autocomplete popup anchored under the handler field and backed by searchList.
     */
    private void initPop() {
        listPopupWindow = new ListPopupWindow(mContext);
        searchAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, searchList);
        listPopupWindow.setAdapter(searchAdapter);
        listPopupWindow.setAnchorView(etHandlePerson);
        // Keeps the keyboard available while the popup is open, and being non-modal lets typing
        // continue to reach the field.
        listPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        listPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        listPopupWindow.setModal(false);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String result = searchList.get(position);
                // Must be set before setText, because setText fires afterTextChanged
                // synchronously.
                isFinished = true;
                etHandlePerson.setText(result);
                etHandlePerson.setSelection(result.length());
                listPopupWindow.dismiss();
            }
        });

    }

    /**
     * Filters member names off the main thread, then hands the result to the main-thread handler.
     */
    private void startSearch(final String findStr) {
        //模拟搜索框的搜索
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> results = new ArrayList<>();
                if(memberList != null && memberList.size() > 0) {
                    for(int i = 0;i < memberList.size();i ++) {
                        Member member = memberList.get(i);
                        // Any member whose name contains the typed text matches; the match is
                        // case-sensitive.
                        if (member.getName().startsWith(findStr) || member.getName().contains(findStr)) {
                            results.add(member.getName());
                        }
                    }
                }
                // The list swap is posted before message 0 is sent, and both go to the same
                // main-thread queue, so the adapter is refreshed only after searchList holds the
                // new results.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchList.clear();
                        searchList.addAll(results);
                    }
                });
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Refreshes the adapter and then shows the popup; it runs only from the handler on the main
     * thread.
     */
    private void showSearchResult() {
        searchAdapter.notifyDataSetChanged();
        listPopupWindow.show();
    }

    /**
     * Created while the activity is constructed on the main thread, so it handles messages on the
     * main looper; message 0 means results are ready.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                showSearchResult();
            }
        };
    };

    /**
     * 提交反馈的接口
     */
    private void submitFeedback() {
        // The checks run in order (category, type, reproducibility, contact, text, uploads), and
        // the first failure shows a toast and stops.
        if (validateLevelIdError(levelId)) {
            ToastUtils.show(SendFeedbackActivity.this, "请选择反馈分类");
            return;
        }

        if (validateFeedbackTypeError(fbType)) {
            ToastUtils.show(SendFeedbackActivity.this, "请选择反馈类型");
            return;
        }

        //内部反馈且开启问题复现时，检查是否选择了问题是否必现以及是否填写了企业微信
        if(AiSee.getWtyRecurrentProblem() && AiSee.getInternalFeedback() && validateFeedbackProblemAppearType(wtyProblemAppearType)) {
            ToastUtils.show(SendFeedbackActivity.this, "请选择问题是否必现");
            return;
        }

        // Contact text is required only when both flags are on.
        if(AiSee.getWtyRecurrentProblem() && AiSee.getInternalFeedback() && validateFeedbackPersonRtx(etFeedbackPersonRtx.getText().toString())) {
            ToastUtils.show(SendFeedbackActivity.this, "请输入您的企业微信");
            return;
        }


        // msg is read before the empty check, so whitespace-only text passes validation.
        msg = etContent.getText().toString();
        if (validateMsgError(msg)) {
            ToastUtils.show(SendFeedbackActivity.this, "请填写反馈内容");
            return;
        }

        // Blocks sending while the adapter reports an attachment still uploading, since the
        // request needs the server URLs.
        if(gridViewAddImagesAdapter.checkMediaUploading()) {
            ToastUtils.show(SendFeedbackActivity.this, "图片或视频未上传完");
            return;
        }

        final FeedbackRequestBody request = new FeedbackRequestBody();
        // The handler name is appended to the message; for example, "crash on login" with handler
        // "dev01" becomes "crash on login@dev01".
        if(etHandlePerson != null && !TextUtils.isEmpty(etHandlePerson.getText().toString())) {
            msg = msg + "@" + etHandlePerson.getText().toString();
        }
        request.setMessage(msg);
        request.setLevelId(levelId);
        // Occurrence time is the submit moment, in epoch milliseconds as a string.
        request.setOccurrenceTime(String.valueOf(System.currentTimeMillis()));
        request.setPartId(partId);
        request.setFbType(fbType);
        request.setCustom(getCustomProperties());

        //将上传完毕的服务端返回的数据封装到request中
        imgs.clear();
        uploadIndexes.clear();
        // Images and videos go into separate lists, so their interleaving is lost here and is
        // recorded in uploadIndexes below.
        int size = mediaBeanList.size();
        List<VideFileUploadBean> videFileUploadBeanList = new ArrayList<>();
        for (int i=0;i<size;i++) {
            VideFileUploadBean videFileUploadBean = new VideFileUploadBean();

            // Videos carry their fileId and URL; beans with any other type are skipped.
            if (mediaBeanList.get(i).getMediaType().equals("video")) {
                MediaFileLocalBean mediaFileLocalBean = mediaBeanList.get(i);
                videFileUploadBean.setVideoId(mediaFileLocalBean.getFileId());
                videFileUploadBean.setUrl(mediaFileLocalBean.getCdnUrl());
                videFileUploadBeanList.add(videFileUploadBean);
            } else if (mediaBeanList.get(i).getMediaType().equals("image")){
                imgs.add(mediaBeanList.get(i).getCdnUrl());
            }
        }
        request.setImg(imgs);
        request.setVideos(videFileUploadBeanList);

        //在GridView中根据图片和视频位置顺序判断
        int count = gridViewAddImagesAdapter.getCount() - 1;
        String fileType;
        // The last adapter slot is left out as the add tile. For example, rows image, video, image
        // give uploadIndexes [0, 1, 0], imgs with two URLs and one video entry.
        for (int i=0;i<count;i++) {
            Map<String, Object> map = gridViewAddImagesAdapter.getItem(i);
            fileType = (String) map.get("mediaType");
            if (!TextUtils.isEmpty(fileType)) {
                if (fileType.equals("image")) {
                    uploadIndexes.add(0);
                } else if (fileType.equals("video")) {
                    uploadIndexes.add(1);
                }
            }
        }
        request.setUploadIndexes(uploadIndexes);

        // Offline, the request is serialized to cache_feedback.txt and the result screen opens
        // with an empty fid whether or not the save worked.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            //若没有网络连接则将保存至cache
            boolean isSaveFeedback = FileCacheUtils.save(mContext, request, "cache_feedback.txt");
            if(isSaveFeedback) {
                Log.info("Save cache_feedback.txt success");
            } else {
                Log.info("Save cache_feedback.txt failure");
            }
            Intent intent = new Intent(mContext,ResultActivity.class);
            intent.putExtra("fid", "");
            startActivity(intent);
            finish();
        } else {
            // Online, the dialog stays up until onNext or onError dismisses it.
            loadingDialog.show();
            ApiClient.getInstance().submitFeedback(this,request, new ApiObserver<ResponseBody>(
            ) {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSubscribed(Disposable disposable) {
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    super.onNext(responseBody);
                    loadingDialog.dismiss();
                    // A null body leaves the user on this screen with nothing shown.
                    if (responseBody == null) {
                        return;
                    }
                    try {
                        String strJson = responseBody.string();
                        // A success response with no feedback id is shown as a duplicate
                        // submission and keeps the screen open.
                        if (ResponseParser.isSuccess(strJson)) {
                            if (TextUtils.isEmpty(ResponseParser.getFeedbackId(strJson))) {
                                ToastUtils.show(mContext,"请勿重复提交");
                                return;
                            }
                            String result = ResponseParser.getFeedbackId(strJson);
                            // The registered listener receives the new id once and is then
                            // unregistered, so a later submission does not call it.
                            if (AiSee.getInstance().getSendFeedbackListener() != null) {
                                CallbackData callbackData = new CallbackData();
                                callbackData.setId(result);
                                AiSee.getInstance().getSendFeedbackListener().callback(callbackData);
                                AiSee.getInstance().unRegisterSendFeedbackListener();
                            }
                            //反馈完成时，若开启问题复现则发送广播
                            if(AiSee.getWtyRecurrentProblem() && AiSee.getInternalFeedback()) {
                                // Local done broadcast carrying the feedback id and the
                                // internal-only form values; it is sent only when both flags are
                                // on.
                                Intent intent = new Intent("com.tencent.aisee.wty.fd.done.out");
                                intent.putExtra("wty_feedback_id",result);
                                intent.putExtra("wty_feedback_problem_appear_type",wtyProblemAppearType);
                                intent.putExtra("wty_from_shake_recurrent_problem",isFromShakeRecurrentProblem);
                                intent.putExtra("wty_feedback_person_rtx",etFeedbackPersonRtx.getText().toString());
                                intent.putExtra("wty_urgency_degree", urgencyDegree);
                                intent.putExtra("wty_problem_handler", etHandlePerson.getText().toString());
                                intent.putExtra("wty_as_product_id", GlobalConfig.getInstance().getProductId());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }

                            // On success the result screen shows the returned id, and this screen
                            // closes.
                            Intent intent = new Intent(mContext,ResultActivity.class);
                            intent.putExtra("fid", result);
                            startActivity(intent);
                            finish();
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils.show(mContext,"提交失败，请重试");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.show(mContext,"提交失败，请重试");
                    }
                }

                // Network or parse errors dismiss the dialog and keep the form so the user can
                // retry.
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    loadingDialog.dismiss();
                    ToastUtils.show(mContext,"提交失败，请重试");
                }
            });
        }

    }

    /**
     * Returns an empty string when no properties are set. Otherwise it writes the SDK version key
     * into the global properties map itself and serializes the whole map with Gson.
     */
    private String getCustomProperties() {
        Map<String,String> properties = GlobalConfig.getInstance().getProperties();
        if (properties == null) {
            return "";
        } else {
            //附加反馈SDK的版本信息
            properties.put("aisee_version","1.6.1.1");
            return new Gson().toJson(properties);
        }
    }

    /**
     * These validators return true on error, meaning the value is null or empty.
     */
    private boolean validateFeedbackProblemAppearType(String msgText) {
        return TextUtils.isEmpty(msgText);
    }

    private boolean validateFeedbackPersonRtx(String linkText) {
        return TextUtils.isEmpty(linkText);
    }

    //选择图片或者视频
    private void pickMediaFiles() {

        // maxNum is 7 minus the adapter count, which includes the add tile; for example, a count
        // of 3 allows 4 more files. Files are cached under the app cache directory.
        DVListConfig config = MediaSelectorManager.getDefaultListConfigBuilder()
                .videoMaxSize(120*1024)
                .multiSelect(true)
                .maxNum(7-gridViewAddImagesAdapter.getCount())//设置最大选择数
                .minNum(1)//设置最小选择数
                .checkIconResource(R.mipmap.icon_dv_checked)//勾选或多选选中状态图标
                .unCheckIconResource(R.mipmap.icon_dv_unchecked)//未选中状态图标
                .statusBarColor(Color.BLUE)//状态栏颜色
                .listSpanCount(4)//grid列表列数
                .statusBarLightMode(true)//状态栏文字色值
                .mediaType(DVMediaType.ALL)//全部类型
                .rigntTitleText("")//选择的右侧标题栏
                .rightTitleTextColor(Color.WHITE)//选择的右侧上标题栏颜色
                .rightTitleVisibility(View.VISIBLE)//选择的右侧上按钮是否可见
                .title("资源选择")//列表标题文字
                .titleTextColor(Color.WHITE)//列表标题文字颜色
                .titleBgColor(Color.BLUE)//列表标题栏背景色
                .sureBtnText("确定")//确定按钮
                .sureBtnTextColor(Color.WHITE)//确定按钮文字颜色
                .fileCachePath(getCacheDir().getPath())//缓存资源到本地的目录
                .mediaType(DVMediaType.ALL)
                .hasPreview(true)
                .build();

        // The listener is empty; chosen paths come back through onActivityResult with request code
        // 9.
        MediaSelectorManager.openSelectMediaWithConfig(mContext, config, new OnSelectMediaListener() {
            @Override
            public void onSelectMedia(List<String> list) {

            }
        }, 9);



    }

    //视频或者图片选择完成后回调
    private void pickMeidaCallback(String meidaPath) {

        try {
            // The path is URL-encoded first so that characters such as spaces or non-ASCII letters
            // do not make getFileExtensionFromUrl return an empty extension.
            String encodePath = URLEncoder.encode(meidaPath,"UTF-8");
            String extendName = MimeTypeMap.getFileExtensionFromUrl(encodePath);
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extendName);


            //检测文件是否存在
            File file = new File(meidaPath);
            // A missing file is reported and nothing is added.
            if (!file.exists()) {
                ToastUtils.show(mContext, "找不到文件");
                return;
            }

            // Read before notifyGridView appends the new row; the observers use it as that row's
            // index in datas and mediaBeanList.
            int position = gridViewAddImagesAdapter.getCount()-1;

            String mediaType = "";
            // An unknown MIME type, or one that is neither image nor video, adds nothing.
            if (!TextUtils.isEmpty(mimeTypeFromExtension)) {
                if (mimeTypeFromExtension.contains("image")) {
                    mediaType = "image";
                } else if (mimeTypeFromExtension.contains("video")) {
                    mediaType = "video";
                }
            } else {
                Log.error("mime is unknown!");
                return;
            }

            if (mediaType.equals("image")) {

                //gridview填充图片并等待压缩和上传
                notifyGridView(meidaPath,"image");
                //本地封装文件
                MediaFileLocalBean mediaFileLocalBean = new MediaFileLocalBean();
                mediaFileLocalBean.setLocalPath(meidaPath);
                mediaFileLocalBean.setMediaType("image");
                mediaBeanList.add(mediaFileLocalBean);

                //使用子线程进行压缩
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //开始上传时再进行图片压缩
                        String compressPath = ImageCompressor.compress(meidaPath,mContext, 10);
                        // Runs on the compression thread, which is why uploadImage shows the
                        // dialog through runOnUiThread.
                        uploadImage(compressPath,false,position);
                    }
                }).start();


            } else if (mediaType.equals("video")) {

                //填充gridview视频并上传
                notifyGridView(meidaPath,"video");
                //本地封装文件
                MediaFileLocalBean mediaFileLocalBean = new MediaFileLocalBean();
                mediaFileLocalBean.setLocalPath(meidaPath);
                mediaFileLocalBean.setMediaType("video");
                mediaBeanList.add(mediaFileLocalBean);
                //回传视频资源文件
                uploadVideo(meidaPath,false,position);
            }


        } catch (java.lang.Exception e) {
            // Any exception, including from encoding or MIME lookup, drops this file without a
            // message.
            return;
        }



    }

    /**
     * Opens the image editor; on RESULT_OK the result carries the edited file path and the same
     * position (request code 7).
     */
    private void previewPicture(int position,String path) {
        Intent intent = new Intent(mContext, PictureScrawlActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("filePath", path);
        startActivityForResult(intent, 7);
    }

    /**
     * Replaces the row with a fresh uploading row for the edited image.
     */
    private void replaceGridViewImage(int position,String imagePath) {
        Map<String, Object> map = new HashMap<>();
        map.put("path", imagePath);
        map.put("mediaType", "image");
        map.put("uploadstatus", "1");
        map.put("progress", "");
        // Removing and then re-inserting at the same index keeps every other row's index
        // unchanged, so pending observers still point at their own rows.
        datas.remove(position);
        //手动添加新的图片
        datas.add(position, map);
        gridViewAddImagesAdapter.notifyDataSetChanged();
    }

    /**
     * 上传图片配置封装
     * @param selectedImagePath 待上传的图片路径
     * @param isReplace true表示替换先前图片文件再上传，false表示新上传
     * @param position 标记本次上传回复插入到哪个优先展示位置
     */
    private UploadCallback uploadImage(final String selectedImagePath,boolean isReplace,int position) {

        // The observer holds the row index and the replace flag; it is built even when the path is
        // empty, in which case no upload starts.
        UploadImageObserver fileUploadObserver = new UploadImageObserver(SendFeedbackActivity.this,position,isReplace);
        if(!TextUtils.isEmpty(selectedImagePath)){
            // Callers include the compression background thread, so the dialog is shown on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            });

            ApiClient.getInstance().uploadImage(new File(selectedImagePath), fileUploadObserver);
        }
        // Callers ignore the returned observer.
        return fileUploadObserver;
    }

    /**
     * Shows the dialog directly, so it must be called on the main thread, as every caller here
     * does.
     */
    private UploadCallback uploadVideo(final String selectedVideoPath,boolean isReplace,int position) {
        Log.debug(TAG,"uploadVideo selectedVideoPath: "+selectedVideoPath +" position: " + position);
        UploadVideoObserver uploadVideoObserver = new UploadVideoObserver(SendFeedbackActivity.this,position);
        if(!TextUtils.isEmpty(selectedVideoPath)){

            // The isShowing check avoids showing the dialog again when uploads overlap.
            if(!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            ApiClient.getInstance().uploadVideo(new File(selectedVideoPath), uploadVideoObserver);
        }
        return uploadVideoObserver;
    }

    /**
     * Appends an uploading row with empty progress; the new row's index is the old datas size.
     */
    public void notifyGridView(String filePath,String fileType) {
        Map<String, Object> map = new HashMap<>();
        map.put("path", filePath);
        map.put("mediaType", fileType);
        map.put("uploadstatus", "1");
        map.put("progress", "");
        datas.add(map);
        // getItem(0) assumes at least one row, which the add above ensures.
        Log.debug(TAG,"gridViewAddImagesAdapter notifyGridView " + gridViewAddImagesAdapter.getItem(0));
        gridViewAddImagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        Log.debug(TAG, "onActivityResult:" + resultCode);

        // Cancelled or failed results of every request code are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri selectedImageUri;

        switch (requestCode) {
            // Request 1 re-adds selectedImagePath as an image and uses the adapter count minus
            // one, taken after the append, as its position.
            case 1:

                if (selectedImagePath != null) {
                    notifyGridView(selectedImagePath,"image");
                    MediaFileLocalBean mediaFileLocalBean = new MediaFileLocalBean();
                    mediaFileLocalBean.setLocalPath(selectedImagePath);
                    mediaFileLocalBean.setMediaType("image");
                    mediaBeanList.add(mediaFileLocalBean);
                    uploadImage(selectedImagePath,false,gridViewAddImagesAdapter.getCount()-1);
                }

                break;
            // Request 2 resolves the gallery Uri to a file path, then appends, records and uploads
            // it like case 1; a null Uri, unresolved path or missing file stops with a toast.
            case 2:

                //选择相册的图片回传,根据文件路径获取资源

                selectedImageUri = resultData == null ? null : resultData.getData();

                if (selectedImageUri == null) {
                    ToastUtils.show(this, "选择文件失败");
                    return;
                }

                // Overwrites the shared selectedImagePath even when this result is then rejected.
                selectedImagePath = UriPathResolver.getPath(mContext, selectedImageUri);

                if (selectedImagePath == null) {
                    ToastUtils.show(mContext, "选择文件失败");
                    return;
                }

                File file = new File(selectedImagePath);
                if (!file.exists()) {
                    ToastUtils.show(mContext, "找不到文件");
                    return;
                }

                Log.debug(TAG,"selectedImagePath:" + selectedImagePath);
                //等待压缩
                notifyGridView(selectedImagePath,"image");
                MediaFileLocalBean mediaFileLocalBean = new MediaFileLocalBean();
                mediaFileLocalBean.setLocalPath(selectedImagePath);
                mediaFileLocalBean.setMediaType("image");
                mediaBeanList.add(mediaFileLocalBean);


                uploadImage(selectedImagePath,false,gridViewAddImagesAdapter.getCount()-1);


                break;
            // Request 4 follows the same resolve and check steps for a video and starts a video
            // upload for the new row.
            case 4:

                //选择手机视频，回传视频到服务器

                Uri videoUri = resultData == null ? null : resultData.getData();

                if (videoUri == null) {
                    ToastUtils.show(this, "选择文件失败");
                    return;
                }

                selectedImagePath = UriPathResolver.getPath(mContext, videoUri);
                Log.debug(TAG, "selectedImagePath : " + selectedImagePath);

                if (selectedImagePath == null) {
                    ToastUtils.show(mContext, "选择文件失败");
                    return;
                }

                file = new File(selectedImagePath);
                if (!file.exists()) {
                    ToastUtils.show(mContext, "找不到文件");
                    return;
                }

                //填充视频
                notifyGridView(selectedImagePath,"video");
                MediaFileLocalBean mediaFileLocalBean2 = new MediaFileLocalBean();
                mediaFileLocalBean2.setLocalPath(selectedImagePath);
                mediaBeanList.add(mediaFileLocalBean2);
                //回传视频资源文件
                uploadVideo(selectedImagePath, false, gridViewAddImagesAdapter.getCount()-1);
                Log.debug(TAG,"selectedImagePath:" + selectedImagePath);
                Log.debug(TAG,"mediaBeanList size:" + mediaBeanList.size());
                break;
            // Request 7 swaps the edited image into both lists at the returned position and
            // re-uploads with isReplace set; a missing path leaves both lists unchanged.
            case 7:
                //预览修改后的截图
                if (resultData != null) {
                    String path = resultData.getStringExtra("labled_image");
                    int position = resultData.getIntExtra("position",0);
                    if (path != null) {
                        //替换
                        replaceGridViewImage(position,path);
                        //替换之前的文件记录
                        MediaFileLocalBean mediaFileLocalBean3 = new MediaFileLocalBean();
                        mediaFileLocalBean3.setLocalPath(path);
                        mediaFileLocalBean3.setMediaType("image");
                        // Replacing rather than appending keeps mediaBeanList aligned with datas.
                        mediaBeanList.remove(position);
                        mediaBeanList.add(position,mediaFileLocalBean3);
                        uploadImage(path,true,position);
                    }
                }
                break;
            //问题归属分类的修改部分
            case 8:
                // Request 8 takes the leaf chosen in CategoryActivity; no data resets levelId to
                // empty, which blocks submit.
                if(resultData != null) {
                    etContent.setHint(resultData.getStringExtra("tips"));
                    levelId = resultData.getStringExtra("levelId");
                    if(tvCategory != null) {
                        tvCategory.setText(resultData.getStringExtra("category"));
                    }
                } else {
                    etContent.setHint("");
                    levelId = "";
                }

                break;

            // Request 9 feeds each selected path through pickMeidaCallback in order, so each gets
            // the next row index.
            case 9  : {
                //从自定义的媒体库中获取文件资源
                ArrayList<String> mediaPaths = resultData.getStringArrayListExtra("result");
                Log.debug(TAG,"mediaPaths:"+ mediaPaths);
                for (int i=0;i<mediaPaths.size();i++) {
                    String media = mediaPaths.get(i);
                    pickMeidaCallback(media);
                }

                break;

            }

        }
    }

    /**
     * Dispatches clicks forwarded from the views that registered this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Opens the category picker on the whole cached list; the result comes back as request 8.
        if (v.getId() == R.id.rl_belong_to_category) {
            Intent intent = new Intent(mContext, CategoryActivity.class);
            intent.putExtra("children", (Serializable)categoryList);
            startActivityForResult(intent,8);
        } else if (v.getId() == R.id.btn_submit) {
            submitFeedback();
        } else if(v.getId() == R.id.btn_recurrent_problem) {
            // Tells the host to start a reproduction and leaves this screen; the form contents are
            // not kept.
            Intent intentBack = new Intent("com.tencent.aisee.wty.rp.start.out");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBack);
            finish();
        } else if(v.getId() == R.id.urgency_degree) {
            //若点击紧急程度
            urgencyDialog = new UrgencySelectDialog();
            // Passes the current degree so the dialog can preselect it.
            Bundle bundle = new Bundle();
            bundle.putString("urgency_key", urgencyDegree);
            urgencyDialog.setArguments(bundle);
            urgencyDialog.setCallback(new UrgencySelectDialog.UrgencySelectCallback() {
                @Override
                public void onUrgencyDegreeSelect(String degree) {
                    // Stores the key and shows its label, then drops the dialog reference.
                    urgencyDegree = degree;
                    urgencyDegreeTv.setText(urgencyTextMap.get(degree));
                    urgencyDialog = null;
                }
            });
            urgencyDialog.show(getSupportFragmentManager(), "");
        }

    }

    @Override
    public void setTitle() {
        this.setTitle(getString(R.string.question_feedback));
    }

    /**
     * Removes only the bean; the adapter handles the grid row. Rows with no mediaType, such as the
     * add tile, remove nothing, and an index past the bean list is ignored.
     */
    @Override
    public void onDelete(final int position, final Map<String, Object> item) {

        if(item != null) {
            String fileType = (String) item.get("mediaType");
            Log.debug(TAG,"delete index is " + position);
            if(TextUtils.isEmpty(fileType)) {
                Log.error(TAG,"delete unexpected type item");
            } else {
                if(position < mediaBeanList.size()) {
                    mediaBeanList.remove(position);
                }
            }
        }
    }

    /**
     * Request 6 collects the denied permission names into a warning whose button opens app
     * settings and closes this screen; the picker is then opened in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 6){
            int i = 0;
            List<Integer> deniedPermissions = new ArrayList<>();
            for(int status:grantResults){
                if(status != PackageManager.PERMISSION_GRANTED){
                    // Keeps the index rather than the name so the message can read it from the
                    // matching permissions entry.
                    deniedPermissions.add(i);
                }
                i ++;
            }
            if(!deniedPermissions.isEmpty()){
                StringBuilder sb = new StringBuilder();
                sb.append("无法获取此权限: \n");
                for(Integer index:deniedPermissions){
                    sb.append(permissions[index]);
                    sb.append("\n");
                }
                sb.append("请手动设置");
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("警告");
                dialog.setMessage(sb.toString());
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettingsUtils.openAppSettings(SendFeedbackActivity.this, getPackageName());
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
            // Runs whether or not a permission was denied, so the picker may open behind the
            // warning dialog.
            pickMediaFiles();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true at once; otherwise it
     * requests any missing storage permission with code 6 and returns false.
     */
    private boolean checkReadWritePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionList = new ArrayList<>();

            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if(!permissionList.isEmpty()) {
                requestPermissions(permissionList.toArray(new String[0]),6);
                return false;
            }

        }
        return true;
    }

    /**
     * Called through the broadcast receiver; it fills the contact field only when both flags are
     * on, the account is non-empty and the field exists.
     */
    @Override
    public void inject(String rtxAccount) {
       if(AiSee.getWtyRecurrentProblem() && AiSee.getInternalFeedback()) {
           if(!TextUtils.isEmpty(rtxAccount)) {
               if(etFeedbackPersonRtx != null) {
                   etFeedbackPersonRtx.setText(rtxAccount);
               }
           }
       }
    }

    /**
     * Fetches the category tree. A non-null reply replaces categoryList, and the list is written
     * back to category.txt, so the next launch starts from the newest list.
     */
    private void getCategoryList() {
        ApiClient.getInstance().getCategoryList("", new ApiObserver<HttpResult<List<Category>>>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSubscribed(Disposable disposable) {
            }

            @Override
            public void onNext(HttpResult<List<Category>> result) {
                super.onNext(result);
                Log.debug(result.toString());
                if(result.getData() != null) {
                    categoryList.clear();
                    categoryList.addAll(result.getData());
                }
                // Only the internal layout has a list adapter to refresh.
                if(AiSee.getInternalFeedback() && !GlobalConfig.getInstance().isNormalFeedback()) {
                    adapter.notifyDataSetChanged();
                }

                //将问题分类数据写入本地
                boolean isSaveCategory = FileCacheUtils.save(mContext, (Serializable) categoryList, "category.txt");
                // A failed cache write is only logged; the in-memory list is still used.
                if(isSaveCategory) {
                    Log.info("Save category.txt success");
                } else {
                    Log.info("Save category.txt failure");
                }
            }

        });
    }

    /**
     * Loads the members for handler autocomplete; the reply may arrive after searches have run,
     * and those searches find nothing.
     */
    private void getMemberList() {
        ApiClient.getInstance().getMemberList(mContext, new ApiObserver<HttpResult<List<Member>>>() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onSubscribed(Disposable disposable) {
            }

            @Override
            public void onNext(HttpResult<List<Member>> result) {
                super.onNext(result);
                Log.debug(result.toString());
                // A reply with no data sets memberList to null, and searches then match nothing.
                memberList = result.getData();
            }
        });
    }

    private boolean validateFeedbackTypeError(String typeIdText) {
        return TextUtils.isEmpty(typeIdText);
    }

    private boolean validateLevelIdError(String levelIdText) {
        return TextUtils.isEmpty(levelIdText);
    }

    private boolean validateMsgError(String msgText) {
        return TextUtils.isEmpty(msgText);
    }
}

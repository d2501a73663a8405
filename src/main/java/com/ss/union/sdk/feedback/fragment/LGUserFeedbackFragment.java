/*
 * Runs a feedback form inside a parent dialog: it loads the selectable question types, collects a
 * type, a description, an optional phone number and optional pictures, and submits them.
 * loadContent shows a spinner, starts a 5-second fallback and asks the submitter for types; every
 * answer comes back through handleMessage, where msg.what 10 or 11 and the payload class
 * (FeedbackRequest or FeedbackData) pick the branch. Submitting checks the input, compresses and
 * uploads any pictures, and then submits, with the result coming back through handleMessage again.
 * A status fetch drives the header's red dot, and dismissing the dialog restores the orientation
 * passed in the arguments and reports whether a submission went through.
 */
package com.ss.union.sdk.feedback.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.union.loader.DataLoader;
import com.ss.union.login.sdk.util.ActivityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.SpannableBuilder;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.callback.DataCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.base.dialog.BaseDialogFragment;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.ui.Releaser;
import com.ss.union.sdk.base.ui.SoftInputHelper;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.feedback.adapter.QuestionTypeAdapter;
import com.ss.union.sdk.feedback.model.FeedbackSubmitter;
import com.ss.union.sdk.feedback.model.api.FeedbackApi;
import com.ss.union.sdk.feedback.bean.FeedbackData;
import com.ss.union.sdk.feedback.bean.FeedbackRequest;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;
import com.ss.union.sdk.feedback.bean.UploadResult;
import com.ss.union.sdk.feedback.view.AddPhotoCard;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;
import com.ss.union.sdk.feedback.view.NoNetWorkCard;
import com.ss.union.sdk.report.FeedbackReporter;
import com.ss.union.sdk.views.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LGUserFeedbackFragment extends BaseFragment {
    /**
     * Arguments key for the activity orientation to restore when the dialog is dismissed; it is
     * read in initData.
     */
    public static String activityOrientationKey = "key_activity_orientation";

    private QuestionTypeAdapter questionTypeAdapter;

    private ScrollView scrollView;
    private View scrollBodyView;
    private TextView questionTypeTitle;
    private GridView questionTypesGrid;
    private TextView questionDescTitle;
    private EditText questionDescInput;
    private TextView wordsLeftView;
    private TextView submitButton;
    private View contentView;
    private View bodyView;
    private TextView titleView;

    private int bottomOffset;
    private FeedbackHeaderView headerView;

    private Activity activity;
    private FeedbackSubmitter submitSubmitter;
    private FeedbackApi api;
    private MessageHandler uiHandler;
    private DataLoader dataLoader;
    private Releaser releaser;
    private EditText etInputPhone;
    private AddPhotoCard addPhotoCard;
    private View feedbackFrame;
    private SoftInputHelper softInputHelper;
    private RelativeLayout rlLoading;
    private NoNetWorkCard noNetWorkCard;
    private Handler mainHandler;
    private ImageView ivAnimLoading;
    private View decorView;
    /**
     * Stays null when the arguments carry no orientation, and then the dismiss listener leaves the
     * orientation unchanged.
     */
    private Integer orientationValue = null;
    private View lineView;
    private LGUserFeedbackCallback feedbackCallback;
    private boolean scrollSaved = false;
    private boolean dialogShown = false;
    /**
     * Mirrors the header red dot and is passed to the success fragment after a submission goes
     * through.
     */
    private boolean recordRedDotShown = false;
    private int selectedType = -1;

    /**
     * Set only when a FeedbackData arrives with what 10, and reported through
     * LGUserFeedbackCallback.onClose when the dialog closes.
     */
    private boolean feedbackSubmitted = false;

    @Override
    protected int getLayoutId() {
        // The layout is inflated by resource name in onCreateView, so no layout id is given here.
        return 0;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDarkText() {
        return true;
    }

    @Override
    protected String getStatusBarColor() {
        return "#ffffff";
    }

    public static LGUserFeedbackFragment newInstance(Bundle bundle) {
        LGUserFeedbackFragment fragment = new LGUserFeedbackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = new HashMap<>();
        // Reports a page-show event once per fragment creation, not on each return from a child
        // fragment.
        params.put("feedback_show", "feedback_mainpage_show");
        FeedbackReporter.report(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view is looked up by resource name through ResourceHelper, so a renamed layout or
        // id breaks the lookup at run time and not at compile time.
        View root = inflater.inflate(ResourceHelper.getInstance().getResourceId("layout", "lg_fragment_user_feedback"), container, false);

        feedbackFrame = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_frame"));

        headerView = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_feedback_header"));
        addPhotoCard = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_feedback_card_add_photo"));
        contentView = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_content"));
        bodyView = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_body"));
        titleView = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_title"));
        lineView = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_line"));
        scrollView = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_scroll"));

        scrollBodyView = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_scroll_body"));
        questionTypeTitle = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_question_type_title"));
        questionTypesGrid = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_question_types"));
        questionDescTitle = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_question_desc_title"));
        questionDescInput = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_question_desc"));
        wordsLeftView = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_question_desc_words_left"));
        submitButton = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "id_user_feedback_question_submit"));

        etInputPhone = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_feedback_et_input_phone"));

        rlLoading = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_rl_loading"));
        ivAnimLoading = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_iv_loading"));

        noNetWorkCard = root.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_feedback_no_network"));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before the super call so that code reached from it can already use activity;
        // initPresenters and initView both read this field.
        activity = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadContent() {
        // The spinner is shown first; without a network the no-network card replaces it, and its
        // retry button calls this method again.
        showLoadingView();
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            showNoNetwork();
            return;
        }
        // Clears any fallback left by an earlier call (for example a retry) so that only one
        // timeout is pending.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 5 seconds with no answer, a what 11 FeedbackRequest is handled directly,
                // which loads the built-in question types; handleMessage removes every pending
                // callback, so whichever arrives first cancels the other.
                Message msg = new Message();
                msg.what = 11;
                msg.obj = new FeedbackRequest();
                handleMessage(msg);
            }
        }, 5000);

        requestFeedbackData();
        // The unread-reply status is fetched alongside the types and only affects the header red
        // dot.
        loadFeedbackStatus();

    }

    @Override
    protected void initData() {
        // The presenters are built before the arguments are read; mainHandler is created here and
        // loadContent uses it, so this must run before loadContent.
        initPresenters();
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(activityOrientationKey)) {
                orientationValue = args.getInt(activityOrientationKey);
            }
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void initView() {
        decorView = activity.getWindow().getDecorView();
        // Only the first character of each title is colored, which covers index range 0 to 1 of
        // the spannable.
        int highLightColor = Color.parseColor("#FF9900");
        questionTypeTitle.setText(
                SpannableBuilder.create(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_title"))
                        .setColor(highLightColor, 0, 1)
                        .build());
        questionDescTitle.setText(
                SpannableBuilder.create(ResourceHelper.getInstance().getString("lg_user_feedback_question_desc_title"))
                        .setColor(highLightColor, 0, 1)
                        .build());

        questionTypeAdapter = new QuestionTypeAdapter(activity);
        questionTypesGrid.setAdapter(questionTypeAdapter);

        // Focus goes to the description so the global focus listener in tryLazyLoad starts in the
        // adjust-pan branch.
        questionDescInput.requestFocus();

        tryLazyLoad();
    }

    private void tryLazyLoad() {
        // Without a parent dialog window no focus listener is installed, so the soft-input mode
        // never changes.
        if (getParentDialog() == null || getParentDialog().getDialog() == null) {
            return;
        }
        final Window window = getParentDialog().getDialog().getWindow();
        bodyView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (window == null) {
                    return;
                }
                // The phone field sits low in the form, so it gets adjust-resize plus a listener
                // that scrolls to the bottom; any other focused view gets adjust-pan and the
                // keyboard helper is hidden.
                if (newFocus == etInputPhone) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    setupSoftInputListener(window);
                } else {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    applyStatusBarStyle();
                }
            }
        });
    }

    private void setupSoftInputListener(Window window) {
        softInputHelper = SoftInputHelper.create(window, new SoftInputHelper.Listener() {
            // Keeps the scroll position from the moment the keyboard opens, so closing it returns
            // the form to where the user was.
            private int savedScrollY = 0;

            @Override
            public void onKeyboardShown(int height) {
                savedScrollY = scrollView.getScrollY();
                scrollView.fullScroll(View.FOCUS_DOWN);
            }

            @Override
            public void onKeyboardHidden(int height) {
                scrollView.setScrollY(savedScrollY);
            }
        });
    }

    private void applyStatusBarStyle() {
        // Does nothing until the phone field has gained focus at least once, because
        // softInputHelper is created only then.
        if (softInputHelper != null) {
            softInputHelper.hide();
        }
    }

    private void showRecordRedDot() {
        recordRedDotShown = true;
        headerView.showRecordRedDot(true);
    }

    private void hideRecordRedDot() {
        recordRedDotShown = false;
        headerView.showRecordRedDot(false);
    }

    @Override
    protected void initListeners() {
        headerView.showRecord(true);
        headerView.listenBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        headerView.listenClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        headerView.listenJumpFeedbackRecord(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The dot flag is cleared before the record screen opens; when this fragment is
                // shown again, onHiddenChanged fetches the status anew.
                recordRedDotShown = false;
                openFragment(LGFeedbackRecordFragment.newInstance());
            }
        });

        addPhotoCard.addCompressListener(new AddPhotoCard.CompressListener() {
            @Override
            public void onCompressed(List<File> files) {
                StringBuilder fileMessage = new StringBuilder();
                fileMessage.append("fileCount: ").append(files.size()).append("\n");
                for (File file : files) {
                    fileMessage.append(file.getAbsolutePath()).append("\n");
                }
                Logger.log(LGUserFeedbackFragment.class.getSimpleName(), "压缩成功:"+fileMessage.toString());
            }

            @Override
            public void onCompressError(List<Throwable> errors) {
                // Only the first error is logged, so the list is taken to be non-empty.
                Logger.log(LGUserFeedbackFragment.class.getSimpleName(), "压缩失败: "+errors.get(0).getMessage());
            }
        });
        questionTypeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a type is picked, the form scrolls to the description title so the next
                // field is in view.
                scrollView.smoothScrollTo(0, questionDescTitle.getTop());
                updateSubmitButton();
            }
        });
        questionDescInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
                // The counter shows the raw, untrimmed length, while submitFeedback checks the
                // trimmed length against 10 and 50.
                int len = questionDescInput.getText().length();
                wordsLeftView.setText(String.valueOf(len) + "/50");
            }
        });
        submitButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                submitFeedback();
            }
        }));
        // The button starts disabled; updateSubmitButton enables it once a type is selected and
        // the description is non-empty.
        submitButton.setEnabled(false);
        // Taps on the scroll content or on the outer content area close the keyboard.
        scrollView.getChildAt(0).setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        }));
        contentView.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        }));
        noNetWorkCard.listenRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContent();
            }
        });

        setupDialogCloseListener();
    }

    private void setupDialogCloseListener() {
        final Activity act = getActivity();
        getParentDialog().setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs when the dialog goes away, whatever closed it: it restores the orientation,
                // reports the submitted flag, then resets the shared picture selection so the next
                // form starts empty.
                if (orientationValue != null) {
                    ActivityUtils.setRequestedOrientation(act, orientationValue.intValue());
                }
                if (feedbackCallback != null) {
                    feedbackCallback.onClose(feedbackSubmitted);
                }
                com.ss.union.sdk.feedback.picture.select.PictureSelection.reset();
            }
        });
    }

    private void hideKeyboard() {
        View view = getDecorView();
        KeyboardUtils.hideKeyboardFromView(view.getContext(), view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity = null;
        if (releaser != null) {
            releaser.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the keyboard and animates the content back to its resting
        // place.
        hideKeyboardAndAnimate();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadFeedbackStatus();
        }
    }

    private void hideKeyboardAndAnimate() {
        KeyboardUtils.hideKeyboard(activity);
        animateContentTranslation();
    }

    private void animateContentTranslation() {
        // In landscape both heights are 0, so only the translation animates; in portrait the body
        // height moves from its measured value toward bottomOffset.
        if (isLandscape()) {
            animateTranslation(contentView.getTranslationY(), 0, 0, 0);
        } else {
            animateTranslation(contentView.getTranslationY(), 0, bodyView.getMeasuredHeight(), bottomOffset);
        }
    }

    private void animateTranslation(float oldTranslationY, float newTranslationY, int oldHeight, int newHeight) {
        if (scrollView != null) {
            // The scroll view is pushed to the bottom before the animation starts.
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
        final int[] locations = new int[2];
        // Example: an old translation of 200 and a new one of 0 give a delta of -200, so at
        // fraction 0.25 the translation is 200 + (-200 × 0.25) = 150.
        final float deltaTranslationY = newTranslationY - oldTranslationY;
        final int deltaHeight = newHeight - oldHeight;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    locations[1] = 0;
                    // The decor view's screen Y is read on every frame; if the window no longer
                    // starts at the top of the screen the animation stops where it is.
                    if (decorView != null) {
                        decorView.getLocationOnScreen(locations);
                    }
                    // Stop animating once the window is no longer at the top of the screen
                    if (locations[1] != 0) {
                        animation.cancel();
                        return;
                    }
                    float fraction = (float) animation.getAnimatedValue();
                    float translation = oldTranslationY + deltaTranslationY * fraction;
                    contentView.setTranslationY(translation);
                    // The height is left alone when the target is 0 or unchanged; otherwise, for
                    // example, 800 to 600 at fraction 0.5 gives 700.
                    if (newHeight == 0 || oldHeight == newHeight) {
                        return;
                    }
                    int height = (int) (oldHeight + deltaHeight * fraction);
                    ViewGroup.LayoutParams lp = bodyView.getLayoutParams();
                    lp.height = height;
                    bodyView.setLayoutParams(lp);
                } catch (Throwable ignore) {
                }
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    private void updateSubmitButton() {
        // Enabled only when the adapter's selection is not -1 and the description has at least one
        // character; the length limits are checked later, on submit.
        if (questionTypeAdapter.getSelectedType() == -1 || questionDescInput.getText().length() <= 0) {
            submitButton.setEnabled(false);
            submitButton.setTextColor(Color.WHITE);
            submitButton.setBackgroundResource(ResourceHelper.getInstance()
                    .getResourceId("drawable", "lg_bg_user_feedback_submit_disable"));
        } else {
            submitButton.setEnabled(true);
            submitButton.setTextColor(Color.parseColor("#333333"));
            submitButton.setBackgroundResource(ResourceHelper.getInstance()
                    .getResourceId("drawable", "lg_bg_user_feedback_submit_enable"));
        }
    }

    /**
     * Built-in list of four types, used when the fetch returns none or the 5-second fallback
     * fires.
     */
    private void loadDefaultQuestionTypes() {
        List<String> typeList = new ArrayList<>();
        typeList.add(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_1"));
        typeList.add(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_2"));
        typeList.add(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_3"));
        typeList.add(ResourceHelper.getInstance().getString("lg_user_feedback_question_type_4"));
        setQuestionTypes(typeList);
    }

    private void setQuestionTypes(List<String> types) {
        // Once the grid has items, later answers are ignored, so a late fetch result cannot
        // overwrite the built-in types or the reverse.
        if (questionTypeAdapter.getCount() > 0){// 已经加载过了
            return;
        }
        if (types == null || types.size() <= 0) {
            // An empty or null list loads the built-in list, which comes back here with four items
            // and then shows the form.
            loadDefaultQuestionTypes();
        } else {
            if (questionTypeAdapter != null) {
                questionTypeAdapter.setQuestionTypes(types);
            }
            showContent();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void initPresenters() {
        submitSubmitter = new FeedbackSubmitter(activity);
        api = new FeedbackApi();
        // uiHandler runs on the main looper and sends messages to this fragment's handleMessage,
        // so submitter results reach the views on the UI thread.
        uiHandler = new MessageHandler(Looper.getMainLooper(), this);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with no payload, or that arrive after the fragment lost its activity, are
        // dropped before any view is touched.
        if (msg.obj == null || getActivity() == null || this.activity == null) {
            return;
        }
        logAccount("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);
        // Any handled message cancels the pending 5-second fallback and stops the spinner.
        mainHandler.removeCallbacksAndMessages(null);
        stopLoadingAnimation();
        hideLoading();
        switch (msg.what) {
            case 10:
                // what 10 with a FeedbackRequest carries fetched types; with a FeedbackData it
                // marks the submission as done and replaces this screen with the success fragment.
                if (msg.obj instanceof FeedbackRequest) {
                    List<String> types = ((FeedbackRequest) msg.obj).getQuestionTypes();
                    setQuestionTypes(types);
                } else if (msg.obj instanceof FeedbackData) {
                    feedbackSubmitted = true;
                    reportSubmitSuccess();
                    replaceFragment(LGFeedbackSubmitSuccessFragment.newInstance(recordRedDotShown));
                }
                break;
            case 11:
                // what 11 with a FeedbackRequest (also sent by the timeout) falls back to the
                // built-in types; with a FeedbackData it shows the failure toast and reports the
                // error code.
                if (msg.obj instanceof FeedbackRequest) {
                    setQuestionTypes((List<String>) null);
                } else if (msg.obj instanceof FeedbackData) {
                    showSubmitResult(false);
                    FeedbackData data = (FeedbackData) msg.obj;
                    reportSubmitError(data.errorCode);
                }
                break;
        }
    }

    private void requestFeedbackData() {
        FeedbackRequest request = new FeedbackRequest();
        // The result arrives later through uiHandler as a what 10 or 11 message.
        submitSubmitter.fetchQuestionTypes(uiHandler, request);
    }

    private void loadFeedbackStatus() {
        // api is created in initPresenters; before that the status fetch is skipped.
        if (api == null){
            return;
        }
        api.fetchStatus(new DataCallback<LGFeedbackStatus>() {
            @Override
            public void onSuccess(LGFeedbackStatus data) {
                Logger.log(LGUserFeedbackFragment.class.getSimpleName(), "data: " + data);
                // A null status or zero unread replies hides the dot; one or more unread replies
                // show it.
                if (data != null && data.unreadReplyCount > 0) {
                    showRecordRedDot();
                } else {
                    hideRecordRedDot();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Logger.log(LGUserFeedbackFragment.class.getSimpleName(), "getFeedbackStatusFail: " + errorCode + ",msg=" + errorMessage);
                hideRecordRedDot();
            }
        });
    }

    private void submitFeedback() {
        final String desc = questionDescInput.getText().toString().trim();
        final int descLength = desc.length();
        // The trimmed length must be from 10 to 50: 9 characters are rejected as too short, 50 are
        // accepted and 51 are rejected as too long.
        if (descLength < 10) {
            showMessage(activity, 0, ResourceHelper.getInstance().getString("lg_user_feedback_submit_error_words_limit"));
            return;
        } else if (descLength > 50) {
            showMessage(activity, 0, ResourceHelper.getInstance().getString("lg_user_feedback_submit_error_words_over_limit"));
            return;
        }
        // A null type name stops the submission even when the button is enabled.
        final String type = questionTypeAdapter.getSelectedTypeName();
        if (type == null) {
            showMessage(activity, 0, ResourceHelper.getInstance().getString("lg_user_feedback_submit_error_type_not_selected"));
            return;
        }
        showLoading();
        final FeedbackData feedbackData = new FeedbackData();
        feedbackData.questionType = type;
        feedbackData.description = desc;
        if (etInputPhone != null) {
            // The phone value is trimmed and may be empty; it is sent as given, without any check.
            feedbackData.phone = etInputPhone.getText().toString().trim();
        }
        // The click is reported after validation passes, so rejected input produces no click
        // event.
        Map<String, String> params = new HashMap<>();
        params.put("feedback_click", "submit_feedback_click");
        FeedbackReporter.report(params);
        // Without pictures, the submission goes straight out and returns here.
        if (!addPhotoCard.containsPicture()) {
            submitSubmitter.submit(uiHandler, feedbackData);
            return;
        }
        addPhotoCard.asyncWaitCompressResult(new AddPhotoCard.CompressListener() {
            @Override
            public void onCompressed(List<File> files) {
                // Compression that yields no files still submits, without pictures.
                if (files == null || files.isEmpty()) {
                    submitSubmitter.submit(uiHandler, feedbackData);
                } else {
                    uploadPicturesAndSubmit(files, feedbackData);
                }
            }

            @Override
            public void onCompressError(List<Throwable> errors) {
                // A compression error stops the submission, hides the spinner and clears the
                // attached pictures, so the user must add them again.
                hideLoading();
                showPictureUploadFailToast();
                addPhotoCard.reset();
            }
        });
    }

    private void uploadPicturesAndSubmit(List<File> files, final FeedbackData feedbackData) {
        api.uploadPictures(files.toArray(new File[0]), new DataCallback<List<UploadResult>>() {
            @Override
            public void onSuccess(List<UploadResult> data) {
                // An empty upload result counts as a failure, but unlike onFailure it reports no
                // error event.
                if (data == null || data.isEmpty()) {
                    hideLoading();
                    showPictureUploadFailToast();
                } else {
                    // The uploaded URLs keep the order of the results list and are stored as one
                    // comma-separated string.
                    String[] pics = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        UploadResult r = data.get(i);
                        pics[i] = r.url;
                    }
                    feedbackData.pictures = joinWithComma(pics);
                    submitSubmitter.submit(uiHandler, feedbackData);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                hideLoading();
                showPictureUploadFailToast();
                reportSubmitError(errorCode);
            }
        });
    }

    private String joinWithComma(String[] array) {
        StringBuilder buffer = new StringBuilder();
        // Example: ["a", "b", "c"] gives "a,b,c"; an empty array gives "", and a null element is
        // appended as the text "null".
        for (int i = 0; i < array.length; i++) {
            buffer.append(array[i]);
            if (i < array.length - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }


    private void showSubmitResult(boolean success) {
        try {
            int resultIconId;
            String resultText;
            if (success) {
                resultIconId = ResourceHelper.getInstance().getDrawableId("lg_user_feedback_submit_result_success");
                resultText = ResourceHelper.getInstance().getString("lg_user_feedback_submit_result_toast_success");
            } else {
                resultIconId = ResourceHelper.getInstance().getDrawableId("lg_user_feedback_submit_result_failure");
                resultText = ResourceHelper.getInstance().getString("lg_user_feedback_submit_result_toast_failure");
            }

            // Any error while looking up resources or showing the toast is swallowed, so a failed
            // toast never breaks the submit flow.
            showResultToast(resultIconId, resultText);
        } catch (Throwable ignore) {
        }
    }

    private void showPictureUploadFailToast() {
        try {
            showResultToast(ResourceHelper.getInstance().getDrawableId("lg_user_feedback_submit_result_failure"),
                    ResourceHelper.getInstance().getString("lg_user_feedback_submit_picture_result_toast_failure"));
        } catch (Throwable ignore) {
        }
    }

    private void showResultToast(int iconResId, String resultText) {
        try {
            // The toast view is inflated with the activity, so this needs the fragment to be
            // attached; if it is not, the catch below swallows the failure.
            View toastView = View.inflate(activity, ResourceHelper.getInstance().getLayoutId("lg_user_feedback_submit_result_toast"), null);
            ImageView resultIconView = toastView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_user_feedback_submit_result_toast_icon"));
            TextView resultTextView = toastView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_user_feedback_submit_result_toast_content"));

            resultIconView.setImageResource(iconResId);
            resultTextView.setText(resultText);
            ToastManager.getInstance().showToast(new ToastManager.ToastBuilder()
                    .setView(toastView)
                    .setText("placeHolder")
            );
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fallback runnable is removed here so it cannot call handleMessage after the fragment
        // is destroyed.
        if (dataLoader != null) {
            try {
                dataLoader.cancel();
            } catch (Exception e) {
            }
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (ivAnimLoading != null) {
            ivAnimLoading.clearAnimation();
        }
        // Hides the keyboard helper created for the phone field, if there is one.
        applyStatusBarStyle();
    }

    private void reportSubmitError(int errorCode) {
        // The error code is sent as text, for example 404 becomes "404".
        Map params = new HashMap();
        params.put("feedback_click", "submit_feedback_click");
        params.put("feedback_result", "feedback_fail");
        params.put("feedback_error", errorCode + "");
        FeedbackReporter.report(params);
    }

    private void reportSubmitSuccess() {
        Map<String, String> params = new HashMap<>();
        params.put("feedback_click", "submit_feedback_click");
        params.put("feedback_result", "feedback_success");
        FeedbackReporter.report(params);
    }

    // 无网络
    private void showNoNetwork() {
        // Shows the no-network card instead of the form and the spinner.
        bodyView.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        noNetWorkCard.setVisibility(View.VISIBLE);
        stopLoadingAnimation();
    }

    /**
     * The only path that makes the form visible, reached after question types are set.
     */
    private void showContent() {
        rlLoading.setVisibility(View.GONE);
        noNetWorkCard.setVisibility(View.GONE);
        bodyView.setVisibility(View.VISIBLE);
        stopLoadingAnimation();
    }

    private void showLoadingView(){
        noNetWorkCard.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);
        // Shows the spinner instead of the form and the no-network card.
        rlLoading.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        // One full turn around the image center each second, repeating until clearAnimation is
        // called.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);
        ivAnimLoading.startAnimation(rotateAnimation);
    }

    private void stopLoadingAnimation() {
        ivAnimLoading.clearAnimation();
    }

    public void setFeedbackCallback(LGUserFeedbackCallback callback) {
        // Optional; when no callback is set, closing the dialog reports nothing.
        this.feedbackCallback = callback;
    }
}

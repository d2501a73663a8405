/*
 * Sends the two feedback form requests through HttpApi.ListParamsTask: fetching the question types
 * and submitting a filled-in feedback. Each task gets the caller's handler and a result object;
 * buildParams supplies the form fields and parseObject fills the result from the response data.
 * The player's identity fields from FeedbackApi.identity are the base of both requests, and submit
 * adds the four feedback fields on top.
 */
package com.ss.union.sdk.feedback.model;

import android.content.Context;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.common.api.HttpApi;
import com.ss.union.sdk.feedback.bean.FeedbackData;
import com.ss.union.sdk.feedback.bean.FeedbackRequest;
import com.ss.union.sdk.feedback.model.api.FeedbackApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Loads the question types and submits a feedback; each answers through the handler (10 success,
 * 11 failure) with the request or the feedback.
 */
public class FeedbackSubmitter {
    private final Context context;

    public FeedbackSubmitter(Context context) {
        this.context = context;
    }

    public void fetchQuestionTypes(MessageHandler handler, FeedbackRequest request) {
        new HttpApi.ListParamsTask<FeedbackRequest>(context, handler, LoginUrls.FEEDBACK_TYPES_URL, request) {
            @Override
            protected Map<String, String> buildParams(FeedbackRequest result) {
                // The type list needs only the identity fields, with no extra parameters.
                return FeedbackApi.identity();
            }

            @Override
            protected void parseObject(JSONObject data, FeedbackRequest result) {
                JSONArray types = data.optJSONArray("types");
                for (int i = 0; types != null && i < types.length(); i++) {
                    // optString turns each array entry into text, added in response order; a
                    // missing "types" array leaves the request's list as it was.
                    result.addQuestionType(types.optString(i));
                }
            }
        }.submit();
    }

    public void submit(MessageHandler handler, FeedbackData feedback) {
        new HttpApi.ListParamsTask<FeedbackData>(context, handler, LoginUrls.FEEDBACK_SUBMIT_URL, feedback) {
            @Override
            protected Map<String, String> buildParams(FeedbackData result) {
                // The feedback fields are put over the identity map, so one sharing a key with an
                // identity field replaces that value.
                Map<String, String> params = FeedbackApi.identity();
                params.put("question_type", result.questionType);
                params.put("description", result.description);
                params.put("phone", result.phone);
                params.put("pictures", result.pictures);
                return params;
            }

            @Override
            protected void parseObject(JSONObject data, FeedbackData result) {
            }
        }.submit();
    }
}

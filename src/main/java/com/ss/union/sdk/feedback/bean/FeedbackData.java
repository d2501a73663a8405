package com.ss.union.sdk.feedback.bean;

import com.ss.union.sdk.common.api.model.BaseResult;

/**
 * A feedback to submit: its type, description, phone and the URLs of its pictures, comma-joined.
 */
public class FeedbackData extends BaseResult {
    /**
     * Each field goes into the submit params under its snake_case key; for example, questionType
     * is sent as question_type.
     */
    public String questionType;
    public String description;
    public String phone;
    public String pictures;
}

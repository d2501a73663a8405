/*
 * Collects the question types parsed from the backend's response in arrival order;
 * getQuestionTypes hands out the live list, not a copy.
 */
package com.ss.union.sdk.feedback.bean;

import com.ss.union.sdk.common.api.model.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The question types the backend offers.
 */
public class FeedbackRequest extends BaseResult {
    final List<String> questionTypes = new ArrayList<>();

    public List<String> getQuestionTypes() {
        return questionTypes;
    }

    public void addQuestionType(String type) {
        questionTypes.add(type);
    }
}

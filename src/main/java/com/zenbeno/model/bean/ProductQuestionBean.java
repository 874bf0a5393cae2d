/*
 * Holds question-and-answer text for a product: an introduction list, a question list and one
 * description string. Both lists share the nested title-and-content item type.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;
import java.util.List;

public class ProductQuestionBean implements Serializable {
    private List<ProductQuestionItem> introduction;
    private List<ProductQuestionItem> question;
    private String description;

    /**
     * Returns the introduction field; the getter name is spelled differently from the field.
     */
    public List<ProductQuestionItem> getIntrodution() {
        return introduction;
    }

    public List<ProductQuestionItem> getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }

    /**
     * One title and content pair, used as an element of both the introduction list and the
     * question list.
     */
    public static class ProductQuestionItem implements Serializable{
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}

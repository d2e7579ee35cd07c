/*
 * Holds an article reply: a success flag, one Article, and the Topic list that comes with it. All
 * three are public @Expose fields.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.article.model.Article;

import java.util.List;

public class ArticleContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public Article article;

    @Expose
    public List<Topic> topics;
}

/*
 * Defines the quiz view model, which exposes only destroy().
 */
package com.baijiayun.livecore.viewmodels;

public interface QuizVM {

    void destroy();
}

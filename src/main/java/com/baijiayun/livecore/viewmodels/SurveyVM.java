/*
 * Defines the survey view model, which exposes only destroy().
 */
package com.baijiayun.livecore.viewmodels;

public interface SurveyVM {

    void destroy();
}

/*
 * Defines the cloud-file view model, which exposes only destroy().
 */
package com.baijiayun.livecore.viewmodels;

public interface CloudFileVM {

    void destroy();
}

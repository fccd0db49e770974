package com.ad.tradpluslibrary

/**
 * Every callback defaults to a no-op, so override only those needed.
 */
interface AdListener {
    //加载失败
    fun loadFail(){}
    //展示成功
    fun showSuccess(){}
    //展示失败
    fun showFail(){}
    //展示关闭
    fun showClose(){}
}

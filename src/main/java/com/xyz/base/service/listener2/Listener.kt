package com.xyz.base.service.listener2

/**
 * 空的标记接口
 */
interface Listener {

}

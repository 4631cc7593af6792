package com.xyz.module.vod

import io.realm.annotations.RealmModule

/**
 * 库模块的 Realm 模块，注册本模块的全部模型类
 */
@RealmModule(library = true, allClasses = true)
internal class VodBaseRealmModule

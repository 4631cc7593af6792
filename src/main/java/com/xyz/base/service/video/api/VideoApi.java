package com.xyz.base.service.video.api;

import com.xyz.base.service.cache.CacheConfig;
import com.xyz.base.service.cache.CacheStrategy;
import com.xyz.base.service.security.DATA;
import com.xyz.base.service.security.PAGE;
import com.xyz.base.service.security.RESULT;
import com.xyz.base.service.security.SecurityAnnotation;
import com.xyz.base.service.security.SecurityType;
import com.xyz.base.service.vod.bean.AlbumBean;
import com.xyz.base.service.vod.bean.AlbumDetailBean;
import com.xyz.base.service.vod.bean.ChannelBean;
import com.xyz.base.service.vod.bean.SubjectBean;
import com.xyz.base.service.vod.bean.SubtitleBean;

import java.util.List;

import p.j0;

import s.b0.f;
import s.b0.k_2;
import s.b0.s_2;
import s.b0.t;
import s.b0.y;

/**
 * Every call except getRawByUrl declares SecurityType.COMMON and wraps its result in
 * DATA<RESULT<...>>. Path values are joined with '-', so a String value that itself contains '-'
 * cannot be told apart from the separators. For example, getRecommend with pageNo 1, pageSize 20,
 * cpId 3, mAlbumId 100 and platform 2 gives Recommend/1-20-3-100-2.json. getRawByUrl takes the
 * whole address on each call and sets both of its headers to 300 seconds, which is five minutes.
 */
public interface VideoApi {

    /**
    * 搜索数据
    *
    */
    @f("/video-operation/api/a/so.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<PAGE<AlbumBean>>>> searchAlbums(@t("pageNo") int pageNo, @t("pageSize") int pageSize,
                                                      @t("keywords") String keywords, @t("procode") String procode,
                                                      @t("contentType") String contentType, @t("platform") String platform,@t("adult") int adult);

    /**
     * 获取推荐列表
     *
     */
    @f("/video-operation/api/a/Recommend/{pageNo}-{pageSize}-{cpId}-{mAlbumId}-{platform}.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<PAGE<AlbumBean>>>> getRecommend(@s_2("pageNo") int pageNo, @s_2("pageSize") int pageSize, @s_2("cpId") int cpId,
                                                      @s_2("mAlbumId") int mAlbumId, @s_2("platform") int platform);

    /**
     * Has the same path and cachePrefix as getColumnsContentFromCache; only the strategy differs.
     * Change the template, a parameter or the prefix in both, or the two calls stop sharing the
     * same prefix and path.
     */
    @f("/video-operation/api/a/col_content/{pageNo}-{pageSize}-{chnTags}-{operationTags}-{col_contentId}-{platform}.json")
    @CacheConfig(strategy = CacheStrategy.OnlyRemote, cachePrefix = "getColumnsContent")
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<PAGE<AlbumBean>>>> getColumnsContentRemote(@s_2("pageNo") int pageNo,
                                                                 @s_2("pageSize") int pageSize,
                                                                 @s_2("chnTags") String chnTags,
                                                                 @s_2("operationTags") String operationTags,
                                                                 @s_2("col_contentId") String col_contentId,
                                                                 @s_2("platform") int platform);

    /**
     * Counterpart of getColumnsContentRemote, with identical path, parameters and prefix;
     * OnlyCache is the only difference.
     */
    @f("/video-operation/api/a/col_content/{pageNo}-{pageSize}-{chnTags}-{operationTags}-{col_contentId}-{platform}.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCache, cachePrefix = "getColumnsContent")
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<PAGE<AlbumBean>>>> getColumnsContentFromCache(@s_2("pageNo") int pageNo,
                                                                    @s_2("pageSize") int pageSize,
                                                                    @s_2("chnTags") String chnTags,
                                                                    @s_2("operationTags") String operationTags,
                                                                    @s_2("col_contentId") String col_contentId,
                                                                    @s_2("platform") int platform);

    /**
     * 分类筛选影片
     */
    @f("/video-operation/api/a/filter.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<PAGE<AlbumBean>>>> getFilteredAlbums(@t("pageNo") int pageNo, @t("pageSize") int pageSize, @t("productid") String productid,
                                                           @t("filter") String filter, @t("keywords") String keywords, @t("adult") int adult);

    /**
     * Shares its path with getChannelsCached, which sets caching through headers rather than
     * CacheConfig, so keep both templates identical.
     */
    @f("/video-operation/api/a/channel/{columnId}-{platform}.json")
    @CacheConfig(cachePrefix = "getChannels", strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<List<ChannelBean>>>> getChannels(@s_2("columnId") int columnId, @s_2("platform") int platform);

    /**
     * Both header values are 600 seconds, or ten minutes; change them together so max-age and
     * Xyz-Force-Cache agree.
     */
    @f("/video-operation/api/a/channel/{columnId}-{platform}.json")
    @k_2({"cache-control: public, max-age=600",
            "Xyz-Force-Cache: 600"})
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<List<ChannelBean>>>> getChannelsCached(@s_2("columnId") int columnId,
                                                             @s_2("platform") int platform);

    /**
     * 分类的内容数据
     *
     * @param pageNo 获取内容分页第几页
     * @param pageSize 获取内容分页内容条数
     * @param classifyTags 一级tag
     * @param platform 获取平台
     * @param label 二级tag
     * @param orderbyType 排序方式
     */
    @f("/video-operation/api/a/classify_content/{pageNo}-{pageSize}-{classifyTags}-{platform}.json")
    @CacheConfig(cachePrefix = "getChannelContent", strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<PAGE<AlbumBean>>>> getChannelContent(@s_2("pageNo") int pageNo, @s_2("pageSize") int pageSize,
                                                           @s_2("classifyTags") int classifyTags, @s_2("platform") int platform,
                                                           @t("label") int label, @t("orderbyType") int orderbyType);

    /**
     * Same path as getChannelContent, with header caching of 3600 seconds (one hour), six times
     * the channel list's 600. label and orderbyType are not in the path template, so they are not
     * part of the .json file name.
     */
    @f("/video-operation/api/a/classify_content/{pageNo}-{pageSize}-{classifyTags}-{platform}.json")
    @SecurityAnnotation(type = SecurityType.COMMON)
    @k_2({"cache-control: public, max-age=3600",
            "Xyz-Force-Cache: 3600"})
    m.a.e<DATA<RESULT<PAGE<AlbumBean>>>> getChannelContentCached(@s_2("pageNo") int pageNo, @s_2("pageSize") int pageSize,
                                                           @s_2("classifyTags") int classifyTags, @s_2("platform") int platform,
                                                           @t("label") int label, @t("orderbyType") int orderbyType);

    /**
     * Uses the getChannelContent prefix, which it shares with getChannelContent and
     * getChannelContentFromCache; the three differ only in strategy.
     */
    @f("/video-operation/api/a/classify_content/{pageNo}-{pageSize}-{classifyTags}-{platform}.json")
    @CacheConfig(cachePrefix = "getChannelContent", strategy = CacheStrategy.OnlyRemote)
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<PAGE<AlbumBean>>>> getChannelContentRemote(@s_2("pageNo") int pageNo, @s_2("pageSize") int pageSize,
                                                                 @s_2("classifyTags") int classifyTags, @s_2("platform") int platform,
                                                                 @t("label") int label, @t("orderbyType") int orderbyType);

    /**
     * Same path, parameters and prefix as getChannelContentRemote; keep the three in step.
     */
    @f("/video-operation/api/a/classify_content/{pageNo}-{pageSize}-{classifyTags}-{platform}.json")
    @CacheConfig(cachePrefix = "getChannelContent", strategy = CacheStrategy.OnlyCache)
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<PAGE<AlbumBean>>>> getChannelContentFromCache(@s_2("pageNo") int pageNo, @s_2("pageSize") int pageSize,
                                                                 @s_2("classifyTags") int classifyTags, @s_2("platform") int platform,
                                                                 @t("label") int label, @t("orderbyType") int orderbyType);

    /**
     * 专题内容
     */
    @f("/video-operation/api/a/subject/{subjectId}-{col_contentId}-{platform}.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<List<SubjectBean>>>> getSubjects(@s_2("subjectId") int subjectId, @s_2("col_contentId") int col_contentId, @s_2("platform") int platform);


    /**
     * 专辑详情
     */
    @f("/video-operation/api/a/albumInfo/{mAlbumId}-{platform}.json")
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<AlbumDetailBean>>> getAlbumDetail(@s_2("mAlbumId") int albumId, @s_2("platform") int platform,
                                                        @t("areaCode") String areaCode);

    /**
     * 字幕列表
     */
    @f("/video-operation/api/a/subtitle.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    m.a.e<DATA<RESULT<List<SubtitleBean>>>> getSubtitles(@t("videoId") int videoId, @t("subtilteType") String subtilteType);


    /**
     * 按完整地址获取原始响应
     */
    @f
    @k_2({"cache-control: public, max-age=300",
            "Xyz-Force-Cache: 300"})
    m.a.e<j0> getRawByUrl(@y String url);
}

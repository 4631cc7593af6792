/*
 * Declares the Retrofit endpoints for video operation content, each returning a Flowable of the
 * reply typed as nested DATA and RESULT wrappers, with PAGE around paged album lists. Most listing
 * paths pack their path arguments into one file name joined by hyphens and ending in .json, while
 * optional filters travel as query parameters. Column content, channels and classified content
 * have variants sharing one path that differ only in caching, either a CacheConfig strategy or
 * fixed cache-control headers, so a caller picks the source per call. getRawByUrl skips the base
 * path and hands back the unparsed body.
 */
package com.xyz.base.service.video.api;

import io.reactivex.Flowable;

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

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Paths starting with a slash resolve against the host root of the Retrofit base URL, dropping any
 * path the base URL carries. Placeholders are filled by name, so getRecommend(1, 20, 3, 456, 2)
 * requests /video-operation/api/a/Recommend/1-20-3-456-2.json. Null String query values such as
 * keywords or areaCode are left out of the URL, while int ones like adult are always sent, zero
 * included; getAlbumDetail carries no CacheConfig.
 */
public interface VideoApi {

    /**
    * 搜索数据
    *
    */
    @GET("/video-operation/api/a/so.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<PAGE<AlbumBean>>>> searchAlbums(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize,
                                                      @Query("keywords") String keywords, @Query("procode") String procode,
                                                      @Query("contentType") String contentType, @Query("platform") String platform,@Query("adult") int adult);

    /**
     * 获取推荐列表
     *
     */
    @GET("/video-operation/api/a/Recommend/{pageNo}-{pageSize}-{cpId}-{mAlbumId}-{platform}.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<PAGE<AlbumBean>>>> getRecommend(@Path("pageNo") int pageNo, @Path("pageSize") int pageSize, @Path("cpId") int cpId,
                                                      @Path("mAlbumId") int mAlbumId, @Path("platform") int platform);

    /**
     * Pairs with getColumnsContentFromCache: same path, same cachePrefix, only the strategy
     * differs. String path values are URL-encoded but hyphens are kept, so a chnTags holding a
     * hyphen runs into the next field, and a null one makes Retrofit throw instead of sending.
     * Example: (1, 20, "a", "b", "7", 2) requests .../col_content/1-20-a-b-7-2.json.
     */
    @GET("/video-operation/api/a/col_content/{pageNo}-{pageSize}-{chnTags}-{operationTags}-{col_contentId}-{platform}.json")
    @CacheConfig(strategy = CacheStrategy.OnlyRemote, cachePrefix = "getColumnsContent")
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<PAGE<AlbumBean>>>> getColumnsContentRemote(@Path("pageNo") int pageNo,
                                                                 @Path("pageSize") int pageSize,
                                                                 @Path("chnTags") String chnTags,
                                                                 @Path("operationTags") String operationTags,
                                                                 @Path("col_contentId") String col_contentId,
                                                                 @Path("platform") int platform);

    /**
     * Cache-only twin of getColumnsContentRemote; its path, parameters and cachePrefix mirror that
     * method exactly, so an edit to one needs the same edit here.
     */
    @GET("/video-operation/api/a/col_content/{pageNo}-{pageSize}-{chnTags}-{operationTags}-{col_contentId}-{platform}.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCache, cachePrefix = "getColumnsContent")
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<PAGE<AlbumBean>>>> getColumnsContentFromCache(@Path("pageNo") int pageNo,
                                                                    @Path("pageSize") int pageSize,
                                                                    @Path("chnTags") String chnTags,
                                                                    @Path("operationTags") String operationTags,
                                                                    @Path("col_contentId") String col_contentId,
                                                                    @Path("platform") int platform);

    /**
     * 分类筛选影片
     */
    @GET("/video-operation/api/a/filter.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<PAGE<AlbumBean>>>> getFilteredAlbums(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @Query("productid") String productid,
                                                           @Query("filter") String filter, @Query("keywords") String keywords, @Query("adult") int adult);

    /**
     * Channel list under the getChannels prefix with OnlyCacheTimeout; getChannels(12, 2) requests
     * /video-operation/api/a/channel/12-2.json, the same URL getChannelsCached uses below.
     */
    @GET("/video-operation/api/a/channel/{columnId}-{platform}.json")
    @CacheConfig(cachePrefix = "getChannels", strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<List<ChannelBean>>>> getChannels(@Path("columnId") int columnId, @Path("platform") int platform);

    /**
     * Uses HTTP caching instead of CacheConfig: the request's max-age=600 accepts a cached reply
     * up to 600 seconds, ten minutes, old, and Xyz-Force-Cache repeats that number, so change both
     * together.
     */
    @GET("/video-operation/api/a/channel/{columnId}-{platform}.json")
    @Headers({"cache-control: public, max-age=600",
            "Xyz-Force-Cache: 600"})
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<List<ChannelBean>>>> getChannelsCached(@Path("columnId") int columnId,
                                                             @Path("platform") int platform);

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
    @GET("/video-operation/api/a/classify_content/{pageNo}-{pageSize}-{classifyTags}-{platform}.json")
    @CacheConfig(cachePrefix = "getChannelContent", strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<PAGE<AlbumBean>>>> getChannelContent(@Path("pageNo") int pageNo, @Path("pageSize") int pageSize,
                                                           @Path("classifyTags") int classifyTags, @Path("platform") int platform,
                                                           @Query("label") int label, @Query("orderbyType") int orderbyType);

    /**
     * Same header approach with a one-hour window, 3600 in both headers. label and orderbyType go
     * to the query string, so (1, 20, 5, 2, 0, 1) requests
     * .../classify_content/1-20-5-2.json?label=0&orderbyType=1.
     */
    @GET("/video-operation/api/a/classify_content/{pageNo}-{pageSize}-{classifyTags}-{platform}.json")
    @SecurityAnnotation(type = SecurityType.COMMON)
    @Headers({"cache-control: public, max-age=3600",
            "Xyz-Force-Cache: 3600"})
    Flowable<DATA<RESULT<PAGE<AlbumBean>>>> getChannelContentCached(@Path("pageNo") int pageNo, @Path("pageSize") int pageSize,
                                                           @Path("classifyTags") int classifyTags, @Path("platform") int platform,
                                                           @Query("label") int label, @Query("orderbyType") int orderbyType);

    /**
     * Remote-only member of the getChannelContent family, sharing that cachePrefix and differing
     * from its siblings only by strategy.
     */
    @GET("/video-operation/api/a/classify_content/{pageNo}-{pageSize}-{classifyTags}-{platform}.json")
    @CacheConfig(cachePrefix = "getChannelContent", strategy = CacheStrategy.OnlyRemote)
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<PAGE<AlbumBean>>>> getChannelContentRemote(@Path("pageNo") int pageNo, @Path("pageSize") int pageSize,
                                                                 @Path("classifyTags") int classifyTags, @Path("platform") int platform,
                                                                 @Query("label") int label, @Query("orderbyType") int orderbyType);

    /**
     * Cache-only member of that family. All four classify_content methods take the same six
     * arguments in the same order, so a new parameter must go into each or their URLs drift apart.
     */
    @GET("/video-operation/api/a/classify_content/{pageNo}-{pageSize}-{classifyTags}-{platform}.json")
    @CacheConfig(cachePrefix = "getChannelContent", strategy = CacheStrategy.OnlyCache)
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<PAGE<AlbumBean>>>> getChannelContentFromCache(@Path("pageNo") int pageNo, @Path("pageSize") int pageSize,
                                                                 @Path("classifyTags") int classifyTags, @Path("platform") int platform,
                                                                 @Query("label") int label, @Query("orderbyType") int orderbyType);

    /**
     * 专题内容
     */
    @GET("/video-operation/api/a/subject/{subjectId}-{col_contentId}-{platform}.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<List<SubjectBean>>>> getSubjects(@Path("subjectId") int subjectId, @Path("col_contentId") int col_contentId, @Path("platform") int platform);


    /**
     * 专辑详情
     */
    @GET("/video-operation/api/a/albumInfo/{mAlbumId}-{platform}.json")
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<AlbumDetailBean>>> getAlbumDetail(@Path("mAlbumId") int albumId, @Path("platform") int platform,
                                                        @Query("areaCode") String areaCode);

    /**
     * 字幕列表
     */
    @GET("/video-operation/api/a/subtitle.json")
    @CacheConfig(strategy = CacheStrategy.OnlyCacheTimeout)
    @SecurityAnnotation(type = SecurityType.COMMON)
    Flowable<DATA<RESULT<List<SubtitleBean>>>> getSubtitles(@Query("videoId") int videoId, @Query("subtilteType") String subtilteType);


    /**
     * 按完整地址获取原始响应
     */
    @GET
    @Headers({"cache-control: public, max-age=300",
            "Xyz-Force-Cache: 300"})
    Flowable<ResponseBody> getRawByUrl(@Url String url);
}

/*
 * Declares the web API endpoints as Retrofit methods. Each returns an unexecuted Call whose path
 * is resolved against the base URL set in Service. Most replies are wrapped in DataResult.
 * getDownloadListByBook and the two autocomplete calls use DataResultList, which executeList and
 * DownloadListCallback handle. The annotations choose how arguments are sent: @Body objects are
 * serialized with the Service gson, @FormUrlEncoded methods send @Field values as form data, and
 * @Query values go into the URL.
 */
package org.valrito.noorlib.service;

import java.util.List;

import okhttp3.MultipartBody;

import org.valrito.noorlib.app.net.AutoCompleteBookTitle;
import org.valrito.noorlib.app.net.AutoCompleteCreator;
import org.valrito.noorlib.app.net.CheckCondition;
import org.valrito.noorlib.app.net.CheckConditionRequest;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.DataResultList;
import org.valrito.noorlib.app.net.DownloadListBasedOnBook;
import org.valrito.noorlib.app.net.HighlightedPageContentResult;
import org.valrito.noorlib.app.net.OcrPrimitiveResult;
import org.valrito.noorlib.app.net.OcrSimilarity;
import org.valrito.noorlib.app.net.ReadingLogConfig;
import org.valrito.noorlib.app.net.RegisterFirebaseTokenRequest;
import org.valrito.noorlib.app.net.RegisterUserLogRequest;
import org.valrito.noorlib.app.net.RemainCredit;
import org.valrito.noorlib.app.net.StudyLogRegistrationReport;
import org.valrito.noorlib.app.net.SubjectSearchRequest;
import org.valrito.noorlib.app.net.TextSimilarity;
import org.valrito.noorlib.app.net.UserChargePackage;
import org.valrito.noorlib.app.net.inputmodel.DictionaryResultInputModel;
import org.valrito.noorlib.app.net.inputmodel.DownloadRequestDetail;
import org.valrito.noorlib.app.net.inputmodel.DynamicSearchResult;
import org.valrito.noorlib.app.net.inputmodel.SubjectInputModel;
import org.valrito.noorlib.app.net.inputmodel.TextInputModel;
import org.valrito.noorlib.app.net.inputmodel.UserChargePackageDetail;
import org.valrito.noorlib.app.net.model.BookBigDetails;
import org.valrito.noorlib.app.net.model.BookContentSearchResult;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.valrito.noorlib.app.net.model.ChargePackage;
import org.valrito.noorlib.app.net.model.ContentSearchResult;
import org.valrito.noorlib.app.net.model.CreatorSearchResult;
import org.valrito.noorlib.app.net.model.LibraryBookResult;
import org.valrito.noorlib.app.net.model.LibraryInfo;
import org.valrito.noorlib.app.net.model.PageImageContent;
import org.valrito.noorlib.app.net.model.PageTextContent;
import org.valrito.noorlib.app.net.model.Toc;
import org.valrito.noorlib.app.net.model.request.BaseRequest;
import org.valrito.noorlib.app.net.model.request.BookContentSearchRequest;
import org.valrito.noorlib.app.net.model.request.CreatorBooksRequest;
import org.valrito.noorlib.app.net.model.request.LibraryBooksRequest;
import org.valrito.noorlib.app.net.model.request.MetaDataRequest;
import org.valrito.noorlib.app.net.model.request.PageHighlightedRequest;
import org.valrito.noorlib.app.net.model.request.PageRequest;
import org.valrito.noorlib.app.net.model.request.SearchRequest;
import org.valrito.noorlib.app.net.model.request.UserStudyLog;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface WebApi {

    /**
     * Sends all four values as form fields. Service.requestDownloadList supplies limit 10 and the
     * account's userId.
     */
    @FormUrlEncoded
    @POST("user/getdownloadlistbasedonbook")
    Call<DataResultList<DownloadListBasedOnBook>> getDownloadListByBook(@Field("bookId") long bookId, @Field("userId") String userId,
                                                                        @Field("offset") int offset, @Field("limit") int limit);

    /**
     * Returns the subject tree for a language and origin, with no parentNodeId query.
     */
    @GET("book/getSubjectTree")
    Call<DataResult<SubjectInputModel>> getSubjectTree(@Query("language") String language, @Query("origin") String origin);

    @GET("book/getSubjectTree")
    Call<DataResult<SubjectInputModel>> getSubjectTreeByParent(@Query("parentNodeId") Long parentNodeId,
                                                               @Query("language") String language,
                                                               @Query("origin") String origin);

    @POST("book/insertClientBookVisitLog")
    Call<DataResult<String>> insertBookVisitLog(@Body UserStudyLog studyLog);

    /**
     * Pages a book's table of contents by offset and limit. A null parentNodeId is left out of the
     * query string.
     */
    @GET("book/getBookTOC")
    Call<DataResult<List<Toc>>> getBookToc(@Query("language") String language, @Query("origin") String origin, @Query("bookId") long bookId, @Query("parentNodeId") Long parentNodeId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Shares the generalSearchPhrase path and request type with searchDynamic. Only the type Gson
     * parses the reply into differs.
     */
    @POST("search/generalSearchPhrase")
    Call<DataResult<ContentSearchResult>> searchContent(@Body SearchRequest searchRequest);

    @POST("book/getGeneralBookInfo")
    Call<DataResult<BookMetaData>> getBookMetaData(@Body MetaDataRequest metaDataRequest);

    /**
     * The language value goes out under the query name Language with a capital L, exactly as
     * written here.
     */
    @GET("user/getUserDownloadRequestList")
    Call<DataResult<List<DownloadRequestDetail>>> getUserDownloadRequests(@Query("Language") String language, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * registerDownloadRequest and checkDownloadStatus post the same CheckConditionRequest body to
     * different paths.
     */
    @POST("download/registerRequest")
    Call<DataResult<DownloadRequestDetail>> registerDownloadRequest(@Body CheckConditionRequest checkConditionRequest);

    @POST("download/checkStatus")
    Call<DataResult<CheckCondition>> checkDownloadStatus(@Body CheckConditionRequest checkConditionRequest);

    @POST("user/registerUserStudyLog")
    Call<DataResult<List<StudyLogRegistrationReport>>> registerUserStudyLog(@Body RegisterUserLogRequest request);

    @POST("search/generalSearchPhrase")
    Call<DataResult<DynamicSearchResult>> searchDynamic(@Body SearchRequest request);

    @POST("author/getAuthorList")
    Call<DataResult<CreatorSearchResult>> searchAuthors(@Body SearchRequest request);

    /**
     * searchLibraryBooks and searchLibraryBooksBySubject call the same path and differ only in the
     * request body class.
     */
    @POST("library/getLibraryBookList")
    Call<DataResult<LibraryBookResult>> searchLibraryBooks(@Body SearchRequest request);

    @POST("library/getLibraryBookList")
    Call<DataResult<LibraryBookResult>> searchLibraryBooksBySubject(@Body SubjectSearchRequest searchRequest);

    @POST("user/register-push-token")
    Call<DataResult<Boolean>> registerPushToken(@Body RegisterFirebaseTokenRequest request);

    @POST("search/bookSearchPhrasePageList")
    Call<DataResult<BookContentSearchResult>> searchBookContent(@Body BookContentSearchRequest request);

    @POST
    Call<DataResult<DictionaryResultInputModel>> searchDictionary(@Url String url, @Body TextInputModel word);

    @POST("author/getAuthorBookList")
    Call<DataResult<LibraryBookResult>> getAuthorBooks(@Body CreatorBooksRequest request);

    /**
     * getBookPageImages and getBookPageText post the same PageRequest to one path. The method the
     * caller picks decides whether the reply is parsed as image or text content.
     */
    @POST("book/getBookPageContent")
    Call<DataResult<List<PageImageContent>>> getBookPageImages(@Body PageRequest pageRequest);

    @POST("book/getBookPageContent")
    Call<DataResult<List<PageTextContent>>> getBookPageText(@Body PageRequest pageRequest);

    @POST("search/pageSearchPhrase")
    Call<DataResult<HighlightedPageContentResult>> searchPageHighlighted(@Body PageHighlightedRequest request);

    /**
     * The autocomplete and text-similarity calls each send a single query form field.
     */
    @FormUrlEncoded
    @POST("autocomplete/bookgroup")
    Call<DataResultList<AutoCompleteBookTitle>> autoCompleteBookTitle(@Field("query") String query);

    @FormUrlEncoded
    @POST("textmining/textsimilarity")
    Call<DataResult<List<TextSimilarity>>> getTextSimilarity(@Field("query") String query);

    @FormUrlEncoded
    @POST("autocomplete/creator")
    Call<DataResultList<AutoCompleteCreator>> autoCompleteCreator(@Field("query") String query);

    /**
     * getSpecialList, getNewestBooks and getClientLastVisitedBooks all take the shared BaseRequest
     * body, while getSpecialBooks takes a LibraryBooksRequest.
     */
    @POST("special/getBookList")
    Call<DataResult<LibraryBookResult>> getSpecialBooks(@Body LibraryBooksRequest request);

    @POST("special/getList")
    Call<DataResult<List<LibraryInfo>>> getSpecialList(@Body BaseRequest baseRequest);

    @POST("book/getNewestBookList")
    Call<DataResult<List<BookBigDetails>>> getNewestBooks(@Body BaseRequest request);

    @POST("book/getClientLastVisitedBookList")
    Call<DataResult<List<BookBigDetails>>> getClientLastVisitedBooks(@Body BaseRequest request);

    /**
     * Sends a single int under the query name chargePackageTypeIdList.
     */
    @GET("sales/getChargePacketList")
    Call<DataResult<List<ChargePackage>>> getChargePackets(@Query("chargePackageTypeIdList") int packetTypeId);

    /**
     * userId is passed as a form field, alongside any headers AuthInterceptor adds.
     */
    @FormUrlEncoded
    @POST("user/getRemainedCredit")
    Call<DataResult<RemainCredit>> getRemainCredit(@Field("userId") String userId);

    /**
     * Pages owned charge packages with limit and offset query values.
     */
    @GET("user/getClientOwnedChargePackageList")
    Call<DataResult<List<UserChargePackage>>> getUserChargePackages(@Query("limit") int limit, @Query("language") String language, @Query("offset") int offset);

    /**
     * Fetches the details of one owned package, chosen by clientChargePackageId.
     */
    @GET("user/getClientOwnedChargePackageDetail")
    Call<DataResult<List<UserChargePackageDetail>>> getUserChargePackageDetail(@Query("language") String language, @Query("clientChargePackageId") int clientChargePackageId);

    /**
     * Pages by pageNumber and pageSize instead of offset and limit. requestId picks the request
     * whose results are fetched.
     */
    @GET("image/getResult")
    Call<DataResult<List<OcrSimilarity>>> getImageSimilarityResult(@Query("requestId") long requestId,
                                                                   @Query("pageNumber") int pageNumber,
                                                                   @Query("pageSize") int pageSize);

    /**
     * Uploads one multipart part. The caller builds the MultipartBody.Part with its own name and
     * content type.
     */
    @Multipart
    @POST("image/similarImageFinder")
    Call<DataResult<OcrPrimitiveResult>> findSimilarImage(@Part MultipartBody.Part files);

    /**
     * Takes no arguments, so the POST carries no body fields.
     */
    @POST("adjustment/getMobileAppServiceAdjustment")
    Call<DataResult<ReadingLogConfig>> getReadingLogConfig();

}

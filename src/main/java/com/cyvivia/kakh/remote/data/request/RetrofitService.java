/*
 * Declares the student-side HTTP API as a Retrofit interface. Each method maps to one endpoint
 * relative to the base URL Retrofit is built with, and returns an unstarted Call that callers
 * enqueue or execute. Single results arrive wrapped in ResponseDataObject and lists in
 * ResponseDataList, and paged endpoints take a page query and return a Paginate inside the
 * wrapper. All methods except register, login and checkVersion take the raw Authorization header
 * value as their first argument. Several endpoints that need a form body are declared as POST and
 * carry a _method field naming the verb the caller wants applied.
 */
package com.cyvivia.kakh.remote.data.request;

import com.cyvivia.kakh.remote.data.models.Channel;
import com.cyvivia.kakh.remote.data.models.ChannelContent;
import com.cyvivia.kakh.remote.data.models.ChannelList;
import com.cyvivia.kakh.remote.data.models.Chat;
import com.cyvivia.kakh.remote.data.models.ChatInfo;
import com.cyvivia.kakh.remote.data.models.Class;
import com.cyvivia.kakh.remote.data.models.ClassRequest;
import com.cyvivia.kakh.remote.data.models.Complaint;
import com.cyvivia.kakh.remote.data.models.GiftCard;
import com.cyvivia.kakh.remote.data.models.Inbox;
import com.cyvivia.kakh.remote.data.models.Login;
import com.cyvivia.kakh.remote.data.models.Message;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.Payment;
import com.cyvivia.kakh.remote.data.models.Question;
import com.cyvivia.kakh.remote.data.models.RedirectUrl;
import com.cyvivia.kakh.remote.data.models.Register;
import com.cyvivia.kakh.remote.data.models.ResponseDataList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.remote.data.models.Slider;
import com.cyvivia.kakh.remote.data.models.Stats;
import com.cyvivia.kakh.remote.data.models.Student;
import com.cyvivia.kakh.remote.data.models.TeacherDetail;
import com.cyvivia.kakh.remote.data.models.TeacherList;
import com.cyvivia.kakh.remote.data.models.Transactions;
import com.cyvivia.kakh.remote.data.models.Version;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitService {

    @FormUrlEncoded
    @POST("v2/student/register")
    Call<ResponseDataObject<Register>> register(@Field("mobile") String mobile);

    /**
     * Sends all four values as form fields, and any null argument is dropped from the body. The
     * Login payload is what callers receive on success.
     */
    @FormUrlEncoded
    @POST("v2/student/login")
    Call<ResponseDataObject<Login>> login(@Field("mobile") String mobile, @Field("active_code") String active_code, @Field("user_agent") String user_agent,
                                          @Field("push_token") String push_token);

    /**
     * The response is declared with the raw ResponseDataObject type, so no payload type is bound
     * and only the envelope fields are meaningful.
     */
    @GET("v2/student/logout")
    Call<ResponseDataObject> logout(@Header("Authorization") String token);

    /**
     * Both ids are primitives, so both query parameters are always sent. For example, 10 and 2
     * produce ?grade_id=10&major_id=2.
     */
    @GET("v2/student/teachers/list")
    Call<ResponseDataList<TeacherList>> teacherList(@Header("Authorization") String token, @Query("grade_id") int grade_id, @Query("major_id") int major_id);

    /**
     * Both teacherInfo overloads use the URL shape teacher/{id}/{x}/inquiry. This overload fills
     * the second segment with a course id, and Java selects it when three arguments follow the
     * token.
     */
    @GET("v2/student/teacher/{id}/{course}/inquiry")
    Call<ResponseDataObject<TeacherDetail>> teacherInfo(@Header("Authorization") String token, @Path("id") int id, @Path("course") int course);

    /**
     * The second segment here holds a grade, and request_type is appended as a query. If
     * request_type is null the query is omitted, and the URL looks the same as the other
     * overload's with a grade in place of the course.
     */
    @GET("v2/student/teacher/{id}/{grade}/inquiry")
    Call<ResponseDataObject<TeacherDetail>> teacherInfo(@Header("Authorization") String token, @Path("id") int id, @Path("grade") int grade,@Query("request_type") String request_type);

    @FormUrlEncoded
    @POST("v2/student/profile")
    Call<ResponseDataObject<Student>> updateProfile(@Header("Authorization") String token, @Field("avatar") String avatar, @Field("name") String name, @Field("gender") String gender,
                                                    @Field("city_id") int city_id, @Field("notification") int notification, @Field("grade_id") int grade_id,
                                                    @Field("major_id") int major_id, @Field("address") String address, @Field("telephone") String telephone,
                                                    @Field("_method") String method);

    /**
     * Each map entry becomes a part named by its key. Each element of imageFiles is added as is,
     * because a MultipartBody.Part carries its own headers. An empty list adds no file parts.
     */
    @Multipart
    @POST("v2/student/class/request")
    Call<ResponseDataObject<Class>> requestClass(@Header("Authorization") String token, @PartMap Map<String, RequestBody> requestBodyMap, @Part List<MultipartBody.Part> imageFiles);

    /**
     * Shares its path with finishedClass but expects a paged object. A null status omits the
     * status query, while page is always sent.
     */
    @GET("v2/student/classes")
    Call<ResponseDataObject<Paginate<Class>>> classList(@Header("Authorization") String token, @Query("status") String status, @Query("page") int page);

    @GET("v2/student/class/{id}/detail")
    Call<ResponseDataObject<ClassRequest>> getQuestionDetail(@Header("Authorization") String token, @Path("id") int id);

    /**
     * Sends a PUT with no body parameters; only the path id identifies the class.
     */
    @PUT("v2/student/class/{id}/cancel")
    Call<ResponseDataObject<Question>> cancelClass(@Header("Authorization") String token, @Path("id") int id);

    /**
     * A POST with no body parameters; the server's Question for that class is returned.
     */
    @POST("v2/student/class/{id}/repeat")
    Call<ResponseDataObject<Question>> repeatClass(@Header("Authorization") String token, @Path("id") int id);

    @GET("v2/student/stats")
    Call<ResponseDataObject<Stats>> stats(@Header("Authorization") String token);

    /**
     * Same endpoint as classList but without a page query, and the body is parsed directly as a
     * list. The server's reply for the given status must therefore match the ResponseDataList
     * shape.
     */
    @GET("v2/student/classes")
    Call<ResponseDataList<Class>> finishedClass(@Header("Authorization") String token, @Query("status") String status);

    /**
     * The payload nests three levels: a Transactions object wrapping a Paginate of Payment
     * entries.
     */
    @GET("v2/student/transactions")
    Call<ResponseDataObject<Transactions<Paginate<Payment>>>> transactions(@Header("Authorization") String token, @Query("page") int page);

    @FormUrlEncoded
    @POST("v2/student/payments/request")
    Call<ResponseDataObject<RedirectUrl>> addPayment(@Header("Authorization") String token, @Field("code") String code, @Field("amount") int amount);

    /**
     * All five values are form fields. The two ints are always present, and a null type or code is
     * left out.
     */
    @FormUrlEncoded
    @POST("v2/student/coupons/inquiry")
    Call<ResponseDataObject<GiftCard>> inquiryGiftCode(@Header("Authorization") String token, @Field("channel_id") int channel_id, @Field("amount") int amount, @Field("type") String type, @Field("code") String code);

    @GET("v2/settings")
    Call<ResponseDataObject<SettingList>> getSettings(@Header("Authorization") String token);

    @GET("v2/student/messages")
    Call<ResponseDataObject<Paginate<Inbox>>> messages(@Header("Authorization") String token ,@Query("page") int page);

    /**
     * classId fills the path and page selects which slice of the message history is returned
     * inside ChatInfo.
     */
    @GET("v2/student/chats/{classId}")
    Call<ResponseDataObject<ChatInfo<Paginate<Message>>>> chatHistory(@Header("Authorization") String token, @Path("classId") int classId, @Query("page") int page);

    @FormUrlEncoded
    @POST("v2/student/complaints")
    Call<ResponseDataObject> sendComplaint(@Header("Authorization") String token, @Field("class_id") int class_id, @Field("title") String title, @Field("body") String body);

    @GET("v2/student/complaints")
    Call<ResponseDataObject<Paginate<Complaint>>> getComplaints(@Header("Authorization") String token, @Query("page") int page);

    /**
     * deleteComplaint and updateComplaint post to the same URL, so the server can tell them apart
     * only by the _method value and the fields sent.
     */
    @FormUrlEncoded
    @POST("v2/student/complaints/{id}")
    Call<ResponseDataObject> deleteComplaint(@Header("Authorization") String token, @Path("id") int id, @Field("_method") String method);

    @FormUrlEncoded
    @POST("v2/student/complaints/{id}")
    Call<ResponseDataObject> updateComplaint(@Header("Authorization") String token, @Path("id") int id, @Field("class_id") int class_id, @Field("title") String title, @Field("body") String body, @Field("_method") String method);

    @PUT("v2/student/class/{id}/accept")
    Call<ResponseDataObject> acceptClass(@Header("Authorization") String token, @Path("id") int id);

    /**
     * Retrofit repeats a field once for each list element. For example, [3, 7] becomes
     * surveys[]=3&surveys[]=7, and an empty list sends no surveys field at all.
     */
    @FormUrlEncoded
    @POST("v2/student/class/{id}/end")
    Call<ResponseDataObject> endClass(@Header("Authorization") String token, @Path("id") int id, @Field("surveys[]") List<Integer> survey_ids, @Field("star") int star, @Field("_method") String method);

    @FormUrlEncoded
    @POST("v2/student/chats/{chatId}")
    Call<ResponseDataObject> deleteMessageFromChat(@Header("Authorization") String token, @Path("chatId") int chatId, @Field("_method") String method);

    @Multipart
    @POST("v2/student/chats")
    Call<ResponseDataObject<Chat>> sendTeacherMessageInChat(@Header("Authorization") String token, @PartMap  Map<String, RequestBody> partMap, @Part MultipartBody.Part file);

    /**
     * Carries no Authorization header, and its path sits outside the v2 prefix used by every other
     * endpoint.
     */
    @GET("check/version")
    Call<ResponseDataObject<Version>> checkVersion();

    @GET("v2/student/sliders")
    Call<ResponseDataList<Slider>> slider(@Header("Authorization") String token);

    /**
     * Shares its URL with addFavourites. This one posts a form carrying the _method value, while
     * addFavourites posts with no body parameters.
     */
    @FormUrlEncoded
    @POST("v2/student/favorite/{id}/teacher")
    Call<ResponseDataObject> deleteFavourites(@Header("Authorization") String token, @Path("id") int id,@Field("_method") String methodDelete);

    @POST("v2/student/favorite/{id}/teacher")
    Call<ResponseDataObject> addFavourites(@Header("Authorization") String token, @Path("id") int id);

    @GET("v2/student/channels")
    Call<ResponseDataObject<ChannelList>> channelList(@Header("Authorization") String token, @Query("page") int page, @Query("grade_id") int grade_id, @Query("major_id") int major_id);

    @GET("v2/student/channels/{id}")
    Call<ResponseDataObject<ChannelContent>> channelContent(@Header("Authorization") String token, @Path("id") int id, @Query("page") int page);

    @FormUrlEncoded
    @POST("v2/student/channels/{id}/subscribe")
    Call<ResponseDataObject<Channel>> subscribe(@Header("Authorization") String token, @Field("coupon_code") String couponCode, @Path("id") int id);

    /**
     * Uses a real DELETE because no form body is needed.
     */
    @DELETE("v2/student/channels/{id}/unsubscribe")
    Call<ResponseDataObject> unSubscribe(@Header("Authorization") String token, @Path("id") int id);

    /**
     * The lookup endpoints below take the id of a higher level as a path segment: branches by
     * grade, majors by branch, and courses by grade or by major plus a grade query.
     */
    @GET("v2/settings/grades")
    Call<ResponseDataList<SettingList.Grades>> getGrades(@Header("Authorization") String token);

    @GET("v2/settings/courses/majors/{major}")
    Call<ResponseDataList<SettingList.Grades.Course>> getCourseOfMajor(@Header("Authorization") String token, @Path("major") int major, @Query("grade") int grade);

    @GET("v2/settings/courses/grades/{grade}")
    Call<ResponseDataList<SettingList.Grades.Course>> getCourseOfGrade(@Header("Authorization") String token, @Path("grade") int grade);

    @GET("v2/settings/branches/{grade}")
    Call<ResponseDataList<SettingList.Grades.Branch>> getBranches(@Header("Authorization") String token, @Path("grade") int grade);

    @GET("v2/settings/majors/{branch}")
    Call<ResponseDataList<SettingList.Grades.Branch.Major>> getMajors(@Header("Authorization") String token, @Path("branch") int branch);

}

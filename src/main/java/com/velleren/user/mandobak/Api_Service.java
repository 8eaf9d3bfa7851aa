/*
 * Retrofit declaration of the app's server calls, with each method bound to a path resolved
 * against the Retrofit base URL. POST methods send a request body, mostly a Gson JsonObject whose
 * keys the caller builds by hand. GET methods pass every value as a query parameter named in its
 * annotation. Each method returns an unexecuted Call, which does nothing until the caller runs
 * execute or enqueue, and a Call can run only once. Several endpoints share one response bean, so
 * a change to such a bean affects every call that parses into it.
 */
package com.velleren.user.mandobak;

import com.velleren.user.mandobak.beans.About_Response;
import com.velleren.user.mandobak.beans.Address_Response;
import com.velleren.user.mandobak.beans.Check_Model;
import com.velleren.user.mandobak.beans.DistanceResponse;
import com.velleren.user.mandobak.beans.Fees_Response;
import com.velleren.user.mandobak.beans.Info_response;
import com.velleren.user.mandobak.beans.Login_response;
import com.velleren.user.mandobak.beans.Messages_Response;
import com.velleren.user.mandobak.beans.Notifications_Response;
import com.velleren.user.mandobak.beans.Order_pref;
import com.velleren.user.mandobak.beans.Orders_Response;
import com.velleren.user.mandobak.beans.PaymentMethodsResponse;
import com.velleren.user.mandobak.beans.QuestionsResponse;
import com.velleren.user.mandobak.beans.Questions_Response;
import com.velleren.user.mandobak.beans.Region_Model;
import com.velleren.user.mandobak.beans.SettingsResponse;
import com.velleren.user.mandobak.beans.User_response;
import com.velleren.user.mandobak.beans.Verify_Model;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api_Service {

    /**
     * Login and signup both parse into User_response, so a field added for one response type
     * appears on the other too.
     */
    @POST("login.php?")
    Call<User_response> login(@Body JsonObject json);

  /**
   * The order that was placed parses into Orders_Response, the same bean the current, past and
   * detail order calls use.
   */
  @POST("add-order.php")
    Call<Orders_Response> confirm_order(@Body JsonObject json);

    @POST("registerations.php")
    Call<User_response> signup(@Body JsonObject json);

    /**
     * Check_Model is the generic result bean, shared by cancelOrder, check_payment_result, logout
     * and add_rate.
     */
    @POST("update_pass.php?")
    Call<Check_Model> update_password(@Body JsonObject json);

    /**
     * Phone verification is a GET, so the phone number and email travel in the query string rather
     * than in a body.
     */
    @GET("phone-verification.php?")
    Call<Verify_Model> verifyPhone(@Query("phone") String phone,@Query("lang") String lang, @Query("email") String email);

    @GET("get-regions.php?")
    Call<Region_Model> get_regions(@Query("lang") String lang);

    @GET("app_info.php?")
    Call<Info_response> get_contacts(@Query("lang")String lang);

    /**
     * The token update and check_exist both parse into Login_response.
     */
    @POST("update-token.php")
    Call<Login_response> send_Token(@Body JsonObject json);

    /**
     * Terms and about (the next call) share About_Response and differ only in path.
     */
    @GET("get-terms-conditions.php?")
    Call<About_Response> get_Terms(@Query("lang") String lang);

    @GET("get_about.php?")
    Call<About_Response> get_About(@Query("lang") String lang);

    @POST("check-client-have-order.php")
    Call<Order_pref> check_order(@Body JsonObject json);

    @POST("check-number-exist.php")
    Call<Login_response> check_exist(@Body JsonObject json);

    /**
     * The query keys are client_id, lang and type; Retrofit names them from the annotations, not
     * from the Java argument order.
     */
    @GET("get-payment-methods.php")
    Call<PaymentMethodsResponse> getPaymentMethods(@Query("client_id") String client_id, @Query("lang") String lang,
                                                   @Query("type") String type );

    /**
     * The money amount is passed as a string and sent without change in the query.
     */
    @GET("get-delivery-fees.php")
    Call<Fees_Response> get_fees (@Query("pickup_id") String pickup_id, @Query("destination_id") String destination_id,
                                  @Query("money") String money,@Query("lang") String lang);

    @GET("calculate-distance.php")
    Call<DistanceResponse> calculateDistance(@Query("client_id") String client_id, @Query("lang") String lang,
                                             @Query("pickup_id") String pickup_id, @Query("destination_id") String
                                                         destination_id);

    @GET("get-client-places.php")
    Call<Address_Response> get_Address(@Query("client_id") String client_id, @Query("lang") String lang);

    /**
     * Adding, editing, listing and deleting addresses all parse into Address_Response.
     */
    @POST("add-client-destination-pickUp.php")
    Call<Address_Response> add_address(@Body JsonObject json);

    /**
     * Unlike the other POST calls, the body here is an Address_Model serialized by the converter,
     * so that model's field names set the JSON keys.
     */
    @POST("edit-client-address.php")
    Call<Address_Response> edit_Address(@Body Address_Response.Address_Model model);

    /**
     * The address is deleted through a GET carrying client_id, id and lang.
     */
    @GET("delete-client-address.php?")
    Call<Address_Response> deleteAddress(@Query("client_id") String client_id, @Query("id") String id, @Query("lang") String lang);

    @GET("get-current-orders.php?")
    Call<Orders_Response> get_Current_Orders(@Query("client_id") String client_id,@Query("lang") String lang);

    @GET("get-previous-orders.php?")
    Call<Orders_Response> get_Past_Orders(@Query("client_id") String client_id,@Query("lang")String lang);

    @GET("get-order-detials.php?")
    Call<Orders_Response> get_Order_Details(@Query("order_id")String order_id,@Query("lang")String lang);

    @GET("get-notify.php?")
    Call<Notifications_Response> get_Notifcations(@Query("client_id")String client_id , @Query("lang") String lang);

    @POST("add-chat.php")
    Call<Messages_Response> send_message(@Body JsonObject json);

    /**
     * Cancellation also uses GET, with client, courier and order ids plus lang in the query.
     */
    @GET("client-cancel-order.php")
    Call<Check_Model> cancelOrder(@Query("client_id")String client_id,@Query(
            "mandoob_id")String mandoob_id, @Query("order_id")String order_id, @Query(
                    "lang") String lang);

    /**
     * This call sends only lang and parses into Questions_Response, while getQuestions sends
     * client_id as well and uses QuestionsResponse.
     */
    @GET("get-questions.php?")
    Call<Questions_Response> get_Questions(@Query("lang")String lang);

    @GET("get-chat.php?")
    Call<Messages_Response> get_messages(@Query("client_id") String client_id, @Query("order_id") String order_id,
                                         @Query("lang") String lang);

    @GET("get-setting.php")
    Call<SettingsResponse> getSettings(@Query("client_id") String client_id, @Query("lang") String lang);

    @GET("get-common-questions.php")
    Call<QuestionsResponse> getQuestions(@Query("client_id") String client_id, @Query("lang") String lang);

    /**
     * Payment confirmation sends session, order, type and amount as query values.
     */
    @GET("payment-result.php?")
    Call<Check_Model> check_payment_result(@Query("client_id") String client_id,@Query("session_id") String session_id,@Query("order_id") String order_id,
                                           @Query("type") String type,@Query("amount") String amount);

    @GET("logout.php?")
    Call<Check_Model> logout (@Query("client_id") String client_id, @Query("lang") String lang);

    @POST("add-rate.php")
    Call<Check_Model> add_rate(@Body JsonObject json);



}

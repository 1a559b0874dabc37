/*
 * Plain record of one saved API call: the call name, its parameters, the response text and a long
 * date. The Gson annotations serialize and deserialize each field under its own name. The DAO
 * implementation builds instances through the four-argument constructor when reading rows and
 * reads them back through the getters when binding an insert.
 */
package eu.welvilio.ctrll.lib.database;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WSResponse {

    public WSResponse(
            String apiCall,
            String parameters,
            String apiResponse,
            long date
    ) {
        this.apiCall = apiCall;
        this.parameters = parameters;
        this.apiResponse = apiResponse;
        this.date = date;
    }

    @SerializedName("apiCall")
    @Expose
    private String apiCall;
    @SerializedName("parameters")
    @Expose
    private String parameters;
    @SerializedName("apiResponse")
    @Expose
    private String apiResponse;
    /**
     * date is the column the DAO's filtered lookup sorts on, newest first.
     */
    @SerializedName("date")
    @Expose
    private long date;

    public String getApiCall() {
        return apiCall;
    }

    public void setApiCall(String apiCall) {
        this.apiCall = apiCall;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getApiResponse() {
        return apiResponse;
    }

    public void setApiResponse(String apiResponse) {
        this.apiResponse = apiResponse;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}

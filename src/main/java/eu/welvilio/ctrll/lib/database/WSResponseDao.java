/*
 * Data-access contract for saved API responses: insert, clear, list all, and filter by call and
 * parameters.
 */
package eu.welvilio.ctrll.lib.database;

import java.util.List;

public interface WSResponseDao {

    long insert(WSResponse wsResponse);

    void deleteAll();

    List<WSResponse> getAll();

    List<WSResponse> getByApiCall(String apiCall, String parameters);


}

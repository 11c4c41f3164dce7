// Stands in for one page of the app's backend (one //app/Name.ashx path): its answer is written as JSON.
package com.torleren.eksp.backend;

public interface Endpoint {
    /** A String or byte[] goes out as is; anything else (Map, List, JsonObject, bean) as JSON through Gson. */
    Object serve(Request r) throws Exception;
}

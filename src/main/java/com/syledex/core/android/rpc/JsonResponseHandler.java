/*
 * Parses a JSON response body into a success flag, optional paging data and record content that is
 * handed to subclass hooks. parse reads the root object in a fixed order. First the status node
 * sets success. Then a non-empty exception node goes to processException. Then either a recordset
 * array or a single record object goes to parseRecordset or parseRecord. Last,
 * parseJsonObjectFreely sees the whole root. Subclasses fill the empty hooks and can rename any
 * node by overriding the get...NodeName methods.
 */
package com.syledex.core.android.rpc;

import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.lang.SystemException;
import com.syledex.core.android.lang.entity.Paging;
import com.syledex.core.android.log.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler {
    private static final String className = JsonResponseHandler.class.getName();

    /**
     * Set only by parseStatus or setSuccess, and parse never resets it. A response without a
     * status node, or null or empty content, keeps the earlier value, which is false on a new
     * handler.
     */
    private boolean success;
    private Paging paging;

    public JsonResponseHandler() {
    }

    public JsonResponseHandler(String content) {
        this.parse(content);
    }

    /**
     * The node is read through getString, so a missing key, empty text or a JSON null all give
     * false.
     */
    private boolean hasNonEmptyValue(JSONObject node, String nodeName) throws JSONException {
        return node != null && node.has(nodeName) && isNotEmpty(node.getString(nodeName));
    }

    private boolean hasNonEmptyNode(JSONObject node, String nodeName) throws JSONException {
        return node != null && node.has(nodeName) && isNotEmpty(node.getString(nodeName));
    }

    /**
     * The literal text "null" is rejected too, because a JSON null read through getString comes
     * back as that text. For example, {"status": null} makes parse skip parseStatus.
     */
    public static boolean isNotEmpty(String value) {
        return StringUtils.isNotEmpty(value) && !"null".equals(value);
    }

    /**
     * Appends to intFields instead of replacing them, and leaves the list untouched when the field
     * is absent. A field that is present but not an array makes getJSONArray throw;
     * parseStringArray behaves the same way.
     */
    protected static void parseIntArray(JSONObject item, String fieldName, List<Integer> intFields) throws Exception {
        if (item.has(fieldName)) {
            JSONArray fields = item.getJSONArray(fieldName);
            int fieldLength = fields.length();

            if (fieldLength > 0) {
                for (int j = 0; j < fieldLength; j++) {
                    intFields.add(fields.getInt(j));
                }
            }
        }
    }

    protected static void parseStringArray(JSONObject item, String fieldName, List<String> strFields) throws Exception {
        if (item.has(fieldName)) {
            JSONArray fields = item.getJSONArray(fieldName);
            int fieldLength = fields.length();

            if (fieldLength > 0) {
                for (int j = 0; j < fieldLength; j++) {
                    strFields.add(fields.getString(j));
                }
            }
        }
    }

    protected String getExceptionNodeName() {
        return "exception";
    }

    public Paging getPaging() {
        return paging;
    }

    protected String getPagingNodeName() {
        return "paging";
    }

    protected String getRecordNodeName() {
        return "record";
    }

    protected String getRecordsetNodeName() {
        return "recordset";
    }

    protected String getStatusNodeName() {
        return "status";
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Any failure is rethrown as SystemException, and a SystemException such as RpcException
     * passes through unchanged. Null or empty content is ignored without error.
     */
    public void parse(String content) {
        if (!StringUtils.isEmpty(content)) {
            try {
                JSONObject rootNode = new JSONObject(content);

                String statusName = getStatusNodeName();
                // Status is parsed before the exception node, so success is already updated if
                // processException throws.
                if (rootNode.has(statusName) && isNotEmpty(rootNode.getString(statusName))) {
                    parseStatus(rootNode);
                    LogUtils.d(className, "Parsed response status.");
                }

                String exceptionName = getExceptionNodeName();
                // With the default processException this throws, so records, paging and
                // parseJsonObjectFreely are skipped.
                if (rootNode.has(exceptionName) && isNotEmpty(rootNode.getString(exceptionName))) {
                    parseRemoteException(rootNode);
                    LogUtils.d(className, "Parsed exception node.");
                }

                String recordsetName = getRecordsetNodeName();
                String recordName = getRecordNodeName();

                // A recordset wins when both nodes exist, and paging is only read alongside a
                // recordset.
                if (hasNonEmptyValue(rootNode, recordsetName)) {
                    // The text "false" returns at once, which also skips paging and
                    // parseJsonObjectFreely. Any other value that is not an array makes
                    // getJSONArray throw, and this surfaces as SystemException.
                    if ("false".equals(rootNode.getString(recordsetName))) {
                        return;
                    }

                    JSONArray recordsets = rootNode.getJSONArray(recordsetName);
                    parseRecordset(recordsets);
                    LogUtils.d(className, "Parsed recordset node.");

                    String pagingName = getPagingNodeName();
                    if (rootNode.has(pagingName)) {
                        paging = parsePaging(rootNode.getJSONObject(pagingName));
                        LogUtils.d(className, "Parsed paging node.");
                    }

                } else if (hasNonEmptyNode(rootNode, recordName)) {
                    JSONObject record = rootNode.getJSONObject(recordName);
                    parseRecord(record);
                    LogUtils.d(className, "Parsed record node.");
                }

                this.parseJsonObjectFreely(rootNode);

            } catch (Exception e) {
                if (e instanceof SystemException) {
                    throw (SystemException) e;
                }

                throw new SystemException(e);
            }
        }
    }

    protected void parseJsonObjectFreely(JSONObject rootNode) throws Exception {

    }

    /**
     * Every field is optional. Absent or null fields keep the Paging defaults, and getInt also
     * accepts numeric strings such as "2".
     */
    protected Paging parsePaging(JSONObject pagingNode) throws JSONException {
        Paging paging = new Paging();

        if (pagingNode.has("page") && isNotEmpty(pagingNode.getString("page"))) {
            paging.setCurrentPage(pagingNode.getInt("page"));
        }

        if (pagingNode.has("page_size") && isNotEmpty(pagingNode.getString("page_size"))) {
            paging.setPageSize(pagingNode.getInt("page_size"));
        }

        if (pagingNode.has("pages") && isNotEmpty(pagingNode.getString("pages"))) {
            paging.setPages(pagingNode.getInt("pages"));
        }

        if (pagingNode.has("records") && isNotEmpty(pagingNode.getString("records"))) {
            paging.setRecords(pagingNode.getInt("records"));
        }

        return paging;
    }

    protected void parseRecord(JSONObject record) throws Exception {
    }

    protected void parseRecordset(JSONArray recordsets) throws Exception {
    }

    protected void parseRemoteException(JSONObject rootNode) throws Exception {
        String exceptionMessage = rootNode.getString(getExceptionNodeName());
        processException(exceptionMessage);
    }

    protected void parseStatus(JSONObject rootNode) throws Exception {
        String nodeName = getStatusNodeName();
        // getInt accepts a number or a numeric string. For example, 200 or "200" gives true, 201
        // gives false, and non-numeric text throws.
        int status = rootNode.getInt(nodeName);
        success = status == 200;
    }


    /**
     * An override that returns normally lets parse go on to the record nodes.
     */
    protected void processException(String exceptionMessage) {
        throw new RpcException(exceptionMessage);
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    protected void setSuccess(boolean success) {
        this.success = success;
    }
}

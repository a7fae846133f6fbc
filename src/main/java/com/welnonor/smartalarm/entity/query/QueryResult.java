/*
 * Groups three QueryInfo tables under the names client, cont and zone, each with its own data and
 * field row lists. Any of the three stays null until its setter is called.
 */
package com.welnonor.smartalarm.entity.query;

public class QueryResult {
    private QueryInfo client;
    private QueryInfo cont;
    private QueryInfo zone;

    public QueryInfo getClient() {
        return client;
    }

    public QueryInfo getCont() {
        return cont;
    }

    public QueryInfo getZone() {
        return zone;
    }

    public void setClient(QueryInfo client) {
        this.client = client;
    }

    public void setCont(QueryInfo cont) {
        this.cont = cont;
    }

    public void setZone(QueryInfo zone) {
        this.zone = zone;
    }
}

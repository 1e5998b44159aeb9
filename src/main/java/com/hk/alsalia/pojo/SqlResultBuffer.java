/*
 * Caches a SQL string, its parameters and its result as JSON, with a timestamp.
 */
package com.hk.alsalia.pojo;

/**
 * 本地SQLBean
 */
@SuppressWarnings("serial")
public class SqlResultBuffer {

	public Integer id;

	public String CompanyID;

	public String sqlStr;

	public String paramStr;

	public String resultAsJson;

	public Long time;



}

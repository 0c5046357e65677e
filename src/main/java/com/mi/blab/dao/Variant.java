/*
 * Plain data holder for an experiment variant, with public fields and no persistence logic.
 */
package com.mi.blab.dao;

public class Variant {
	public String id;
	public int variant_counter;
	public String name;
	public String description;
	public String created_dttm;
	public String updated_dttm;
	public String deleted_dttm;
	public String _type;
	public String experiment_id;
}

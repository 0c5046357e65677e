/*
 * Plain holder of experiment fields with public members and no persistence or behaviour;
 * probability defaults to 0.
 */
package com.mi.blab.dao;

public class Experiment {

    public String id;
    public String _type;
    public String experiment_id;
    public String name;
    public String type_code;
    public String description;
    public String created_dttm;
    public String updated_dttm;
    public String deleted_dttm;
    public String start_dttm;
    public String end_dttm;
    public double probability;

    public Experiment() {

    }

}

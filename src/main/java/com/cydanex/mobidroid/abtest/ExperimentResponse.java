package com.cydanex.mobidroid.abtest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The experiment server's answer as DiskBasedCache keeps it: the experiments and the variable
 * values; toJsonString writes the form that DiskBasedCache parses back.
 */
public class ExperimentResponse {

    private Experiment[] experiments;
    private Map<String, Object> variables;

    public Experiment[] getExperiments() {
        return experiments;
    }

    public void setExperiments(Experiment[] experiments) {
        this.experiments = experiments;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            JSONArray experimentsJson = new JSONArray();
            if (experiments != null) {
                for (Experiment experiment : experiments) {
                    JSONObject expJson = new JSONObject();
                    expJson.put("experimentId", experiment.getExperimentId());
                    expJson.put("versionId", experiment.getVersionId());
                    JSONArray vars = new JSONArray();
                    if (experiment.getVariables() != null) {
                        for (String var : experiment.getVariables()) {
                            vars.put(var);
                        }
                    }
                    expJson.put("variables", vars);
                    experimentsJson.put(expJson);
                }
            }
            json.put("experiments", experimentsJson);
            json.put("variables", variables != null ? new JSONObject(variables) : new JSONObject());
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }
}

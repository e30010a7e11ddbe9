package com.cydanex.mobidroid.abtest;

/**
 * One A/B experiment the user is in: its id, the version shown and the variables it sets.
 */
public class Experiment {

    private String experimentId;
    private String versionId;
    private String[] variables;

    public String getExperimentId() {
        return experimentId;
    }

    public void setExperimentId(String experimentId) {
        this.experimentId = experimentId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String[] getVariables() {
        return variables;
    }

    public void setVariables(String[] variables) {
        this.variables = variables;
    }
}

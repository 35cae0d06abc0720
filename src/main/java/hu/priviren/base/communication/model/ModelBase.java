package hu.priviren.base.communication.model;

/**
 * Common base of the models: identifier, display name and the selection flag of edit lists.
 */
public class ModelBase {

    protected String uid;
    protected String name;
    protected boolean checked;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

/*
 * Holds one workspace record and carries it between Android components through a Parcel. The
 * constructor that takes a Parcel and writeToParcel must handle the same 21 fields in the same
 * order with matching read and write types. If a field is added, removed or reordered in one and
 * not the other, later fields are read from the wrong offsets. CREATOR is how the platform reaches
 * that constructor; the getters and setters only read and assign fields and do no checking or
 * conversion.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Field types follow the wire data and may differ from the sample in the comment below:
 * can_invite, enterprise_id and id are kept as strings, while owner_id and joined_users_count are
 * ints.
 */
public class WorkspacesBean implements Parcelable {

    /**
     * id : 2
     * type : 2
     * name : 2
     * invite_link :
     * who_can_join : enterprise
     * is_admin : true
     * account_type : email
     * workspace_logo :
     * admin_email :
     * invited_by : null
     * do_not_disturb : 24
     * do_not_disturb_time : -2
     * active : true
     * is_default_display_picture : true
     * can_invite : true
     * default_workspace : false
     * has_joined : true
     * enterprise_id : 4
     * joined_users_count : 2
     * owner_id : 2
     * owner_name :
     */

    private String id;
    private String type;
    private String name;
    private String invite_link;
    private String who_can_join;
    private boolean is_admin;
    private String account_type;
    private String workspace_logo;
    private String admin_email;
    private String invited_by;
    /**
     * Kept as a double in the Parcel (readDouble/writeDouble), so a whole-number value like 24
     * comes back as 24.0.
     */
    private double do_not_disturb;
    private String do_not_disturb_time;
    private boolean active;
    private boolean is_default_display_picture;
    private String can_invite;
    private boolean default_workspace;
    private boolean has_joined;
    private String enterprise_id;
    private int joined_users_count;
    private int owner_id;
    private String owner_name;

    /**
     * Reads fields strictly in the order writeToParcel wrote them: five strings, a boolean byte,
     * four strings, a double, and so on. A mismatch does not fail at once; it yields shifted or
     * garbage values. Protected so that callers normally go through CREATOR.
     */
    protected WorkspacesBean(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
        invite_link = in.readString();
        who_can_join = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0, so true becomes 1 and
        // reads back as true.
        is_admin = in.readByte() != 0;
        account_type = in.readString();
        workspace_logo = in.readString();
        admin_email = in.readString();
        invited_by = in.readString();
        // Must stay a readDouble to match the writeDouble call; reading it as an int would consume
        // the wrong number of bytes for every field after it.
        do_not_disturb = in.readDouble();
        do_not_disturb_time = in.readString();
        active = in.readByte() != 0;
        is_default_display_picture = in.readByte() != 0;
        can_invite = in.readString();
        default_workspace = in.readByte() != 0;
        has_joined = in.readByte() != 0;
        enterprise_id = in.readString();
        joined_users_count = in.readInt();
        owner_id = in.readInt();
        owner_name = in.readString();

    }

    /**
     * Static field that Android looks up by the name CREATOR when it rebuilds a WorkspacesBean
     * from a Parcel, for example out of an Intent extra or a Bundle; renaming it stops
     * unparcelling.
     */
    public static final Creator<WorkspacesBean> CREATOR = new Creator<WorkspacesBean>() {
        @Override
        public WorkspacesBean createFromParcel(Parcel in) {
            return new WorkspacesBean(in);
        }

        @Override
        public WorkspacesBean[] newArray(int size) {
            // Returns an array with every slot null; the platform fills it itself when
            // unparcelling a typed array.
            return new WorkspacesBean[size];
        }
    };

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public int getJoined_users_count() {
        return joined_users_count;
    }

    public void setJoined_users_count(int joined_users_count) {
        this.joined_users_count = joined_users_count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInvite_link() {
        return invite_link;
    }

    public void setInvite_link(String invite_link) {
        this.invite_link = invite_link;
    }

    public String getWho_can_join() {
        return who_can_join;
    }

    public void setWho_can_join(String who_can_join) {
        this.who_can_join = who_can_join;
    }

    public boolean isIs_admin() {
        return is_admin;
    }

    public void setIs_admin(boolean is_admin) {
        this.is_admin = is_admin;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getWorkspace_logo() {
        return workspace_logo;
    }

    public void setWorkspace_logo(String workspace_logo) {
        this.workspace_logo = workspace_logo;
    }

    public String getAdmin_email() {
        return admin_email;
    }

    public void setAdmin_email(String admin_email) {
        this.admin_email = admin_email;
    }

    public String getInvited_by() {
        return invited_by;
    }

    public void setInvited_by(String invited_by) {
        this.invited_by = invited_by;
    }

    public double getDo_not_disturb() {
        return do_not_disturb;
    }

    public void setDo_not_disturb(double do_not_disturb) {
        this.do_not_disturb = do_not_disturb;
    }

    public String getDo_not_disturb_time() {
        return do_not_disturb_time;
    }

    public void setDo_not_disturb_time(String do_not_disturb_time) {
        this.do_not_disturb_time = do_not_disturb_time;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isIs_default_display_picture() {
        return is_default_display_picture;
    }

    public void setIs_default_display_picture(boolean is_default_display_picture) {
        this.is_default_display_picture = is_default_display_picture;
    }

    public String getCan_invite() {
        return can_invite;
    }

    public void setCan_invite(String can_invite) {
        this.can_invite = can_invite;
    }

    public boolean isDefault_workspace() {
        return default_workspace;
    }

    public void setDefault_workspace(boolean default_workspace) {
        this.default_workspace = default_workspace;
    }

    public boolean isHas_joined() {
        return has_joined;
    }

    public void setHas_joined(boolean has_joined) {
        this.has_joined = has_joined;
    }

    public String getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no special objects such as file descriptors; every field
        // here is a string, number or byte.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(invite_link);
        dest.writeString(who_can_join);
        // A boolean is stored as one byte, true as 1 and false as 0, and the constructor's
        // readByte() != 0 turns it back.
        dest.writeByte((byte) (is_admin ? 1 : 0));
        dest.writeString(account_type);
        dest.writeString(workspace_logo);
        dest.writeString(admin_email);
        dest.writeString(invited_by);
        dest.writeDouble(do_not_disturb);
        dest.writeString(do_not_disturb_time);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (is_default_display_picture ? 1 : 0));
        dest.writeString(can_invite);
        dest.writeByte((byte) (default_workspace ? 1 : 0));
        dest.writeByte((byte) (has_joined ? 1 : 0));
        dest.writeString(enterprise_id);
        // The two ints, joined_users_count and then owner_id, must stay in this order to match the
        // constructor's two readInt calls.
        dest.writeInt(joined_users_count);
        dest.writeInt(owner_id);
        dest.writeString(owner_name);
    }
}

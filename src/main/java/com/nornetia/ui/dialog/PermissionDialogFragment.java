/*
 * List dialog that presents permissions as rows, each with an icon, a bold title and a
 * description. The Builder sets the title and loads every Permission from Permission.toArray.
 * addItem filters each row, returning null for rows it leaves out. When an allowed list was given
 * through setup, only the listed permissions are built. Otherwise the coach permission is dropped
 * unless withCoachPermission was set.
 */
package com.nornetia.ui.dialog;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.Permission;
import com.nornetia.ui.widget.IconView;

import java.util.ArrayList;
import java.util.Arrays;

/*****************************************
 * Custom list :                         *
 *      Permission                       *
 *  Private - Public (show coach items) *
 *****************************************/
public class PermissionDialogFragment extends ListDialogFragment {

    /*****************************
     * Members
     ****************************/
    // Options
    private boolean mWithCoachPermission = false;
    private ArrayList<Permission> mPermissionsAllowedList;

    /**********************************************************************************************************************
     * List items
     **********************************************************************************************************************/
    @Override
    protected View addItem(LayoutInflater inflater, ListItem listItem) {
        // Maps the row's integer value back to its Permission constant.
        Permission permission = Permission.fromInteger(listItem.mValue);

        // If no specific permission list, hide coach permission unless requested
        if (mPermissionsAllowedList == null && !mWithCoachPermission && permission == Permission.COACH) {
            return null;
        }

        if (mPermissionsAllowedList != null) {
            // Exclude if this permission is not in permissions allowed list
            boolean allowed = false;
            // Linear search by reference, which works for enum constants.
            for (Permission permitted : mPermissionsAllowedList) {
                if (permission == permitted) {
                    allowed = true;
                    break;
                }
            }
            if (!allowed) {
                return null;
            }
        }

        // Inflated with no parent.
        View listItemView = inflater.inflate(R.layout.item_dialog_multilines, null);

        IconView iconView = listItemView.findViewById(R.id.icon);
        AppCompatTextView title = listItemView.findViewById(R.id.title);
        title.setTypeface(null, Typeface.BOLD);
        AppCompatTextView description = listItemView.findViewById(R.id.description);

        iconView.setImageResource(permission.getImageResId(null));

        // Permissions without a case here keep whatever text the layout provides, since this code
        // sets none for them.
        switch (permission) {
            case PUBLIC:
                title.setText(getString(R.string.permission_public));
                description.setText(getString(R.string.permission_public_info));
                break;
            case PRIVATE:
                title.setText(getString(R.string.permission_private));
                description.setText(getString(R.string.permission_private_info));
                break;
            case COACH:
                title.setText(getString(R.string.permission_coach));
                description.setText(getString(R.string.permission_coach_info));
                break;
            default:
                break;
        }

        return listItemView;
    }

    /*****************************
     * Setters / getters
     ****************************/
    private void setWithCoachPermission(boolean withCoachPermission) {
        mWithCoachPermission = withCoachPermission;
    }
    
    private void setPermissionsAllowedList(Permission...permissionIds) {
        // An empty or null varargs leaves the list as it was, so filtering falls back to the coach
        // rule. A non-empty call replaces any earlier list.
        if (permissionIds != null && permissionIds.length > 0) {
            mPermissionsAllowedList = new ArrayList<>();
            mPermissionsAllowedList.addAll(Arrays.asList(permissionIds));
        }
    }

    /**********************************************************************************************************************
     * Builder
     **********************************************************************************************************************/
    public static class Builder extends ListDialogFragment.Builder {

        /*****************************
         * Constructors
         ****************************/
        public Builder(FragmentActivity context) {
            super(context);

            // Title and items are fixed in the constructor, so the setup overloads only change
            // which rows addItem keeps.
            setTitle(context.getString(R.string.change_permission));
            setItems(Permission.toArray());
        }

        /*****************************
         * Accessors
         ****************************/
        @Override
        protected PermissionDialogFragment getDialog() {
            // The cast holds because createDialogInstance builds a PermissionDialogFragment.
            return (PermissionDialogFragment) mDialog;
        }

        /*******************************
         * Setup builder
         ******************************/
        public PermissionDialogFragment.Builder setup(boolean withCoachPermission) {
            // Can be combined with the varargs setup. A non-empty allowed list takes precedence
            // over this flag.
            getDialog().setWithCoachPermission(withCoachPermission);

            return this;
        }

        public PermissionDialogFragment.Builder setup(Permission ...allowedPermission) {
            getDialog().setPermissionsAllowedList(allowedPermission);

            return this;
        }

        @Override
        protected ListDialogFragment createDialogInstance() {
            return new PermissionDialogFragment();
        }
    }
}

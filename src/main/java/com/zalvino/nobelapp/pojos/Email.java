package com.zalvino.nobelapp.pojos;

import com.zalvino.nobelapp.pojos.interfaces.Filterable;

/**
 * An e-mail address with the name to show for it.
 */
public class Email implements Filterable {

    private String nameToShow;
    private String email;

    public Email() {
    }

    public Email(String nameToShow, String email) {
        this.nameToShow = nameToShow;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNameToShow() {
        return nameToShow;
    }

    public void setNameToShow(String nameToShow) {
        this.nameToShow = nameToShow;
    }

    @Override
    public State startsWithString(String lowerCaseString) {
        if (lowerCaseString == null) {
            return State.NOT_FOUND;
        }
        if (nameToShow != null) {
            for (String word : nameToShow.toLowerCase().split("\\s+")) {
                if (word.startsWith(lowerCaseString)) {
                    return State.FOUND;
                }
            }
            if (nameToShow.toLowerCase().startsWith(lowerCaseString)) {
                return State.FOUND;
            }
        }
        if (email != null && email.toLowerCase().startsWith(lowerCaseString)) {
            return State.FOUND;
        }
        return State.NOT_FOUND;
    }
}

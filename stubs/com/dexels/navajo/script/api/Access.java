/*
 * Stand-in for the host server's script access: the documents, tenant, user and script of one run.
 */
package com.dexels.navajo.script.api;

import com.dexels.navajo.document.Navajo;

public class Access {
    private Navajo inDoc;
    private Navajo outDoc;
    private String tenant;
    private String username;
    private String script;

    public Navajo getInDoc() {
        return inDoc;
    }

    public void setInDoc(Navajo inDoc) {
        this.inDoc = inDoc;
    }

    public Navajo getOutDoc() {
        return outDoc;
    }

    public void setOutDoc(Navajo outDoc) {
        this.outDoc = outDoc;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}

package com.rentedex.ctp.common.controller;

import org.springframework.web.servlet.view.InternalResourceView;

/** The view BaseController.forward answers with: a server-side forward to the url. */
public class ForwardView extends InternalResourceView {

    public ForwardView(String url) {
        super(url);
    }
}

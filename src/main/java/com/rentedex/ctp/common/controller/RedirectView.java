package com.rentedex.ctp.common.controller;

/** The view BaseController.redirect answers with: a redirect to the url. */
public class RedirectView extends org.springframework.web.servlet.view.RedirectView {

    public RedirectView(String url) {
        super(url);
    }
}

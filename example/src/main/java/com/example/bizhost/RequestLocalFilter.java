package com.example.bizhost;

import cn.com.talrevex.biz.tool.talrevex.client.RequestLocal;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Sets up the login context of each request; a request that RequestLocal answered itself (a
 * forbidden app's page) goes no further.
 */
@Component
public class RequestLocalFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        throws ServletException, IOException {
        try {
            if (!RequestLocal.setThreadLocallyAndLimitQps(request, response)) {
                chain.doFilter(request, response);
            }
        } finally {
            RequestLocal.clearThreadLocally();
        }
    }
}

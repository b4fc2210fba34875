/*
 * Provides every ApplicationServiceImpl operation under ApplicationInnerService, adding nothing.
 */
package com.misator.ame.application.service;

import com.misator.ame.application.itfc.ApplicationInnerService;

public class ApplicationInnerServiceImpl extends ApplicationServiceImpl implements ApplicationInnerService {
}

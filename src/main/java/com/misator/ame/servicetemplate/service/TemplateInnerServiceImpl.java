/*
 * Implements TemplateInnerService, which declares no methods, so the body is empty.
 */
package com.misator.ame.servicetemplate.service;

import com.misator.ame.servicetemplate.itfc.TemplateInnerService;

public class TemplateInnerServiceImpl implements TemplateInnerService {


}

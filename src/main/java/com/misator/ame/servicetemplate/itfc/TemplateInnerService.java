/*
 * Interface declaring no methods; TemplateInnerServiceImpl implements it.
 */
package com.misator.ame.servicetemplate.itfc;

public interface TemplateInnerService{
}

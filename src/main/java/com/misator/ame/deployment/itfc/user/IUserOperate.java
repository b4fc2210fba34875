package com.misator.ame.deployment.itfc.user;

/**
 * User operations the engine offers; the user manager builds on it.
 */
public interface IUserOperate {
}

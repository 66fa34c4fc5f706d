package com.velvovia.wrapper;

/**
 * Administrador de acceso a Usuario
 */
public class UserWrapper extends YopeguWrapper {

}

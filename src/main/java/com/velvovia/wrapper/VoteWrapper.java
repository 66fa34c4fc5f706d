package com.velvovia.wrapper;

/**
 * Administrador de acceso a votos
 */
public class VoteWrapper extends YopeguWrapper {

}

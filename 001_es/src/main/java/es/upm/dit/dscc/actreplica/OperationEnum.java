/*
 * Kinds of bank operation; Bank's dispatcher handles the four client kinds.
 */
package es.upm.dit.dscc.actreplica;

import java.io.Serializable;

public enum OperationEnum implements Serializable{
	CREATE_CLIENT,
	READ_CLIENT,
	UPDATE_CLIENT,
	DELETE_CLIENT,
	CREATE_BANK;
}

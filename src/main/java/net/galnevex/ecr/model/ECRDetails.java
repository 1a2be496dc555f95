/*
 * Holds an ECR speed string and flags for ECR and printer enablement.
 */
package net.galnevex.ecr.model;

public class ECRDetails {
    private String ecrSpeed;
    private boolean isECREnabled;
    private boolean isPrinterEnabled;

}

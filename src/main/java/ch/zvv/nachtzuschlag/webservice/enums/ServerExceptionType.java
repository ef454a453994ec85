package ch.zvv.nachtzuschlag.webservice.enums;

/**
 * A plain enum of eleven constants with no numeric codes, custom JSON handling or Parcelable
 * support, so it carries only its names and ordinals.
 */
public enum ServerExceptionType {
    CustomerNotRegisteredAnymoreException,
    CustomerMobileNumberException,
    CustomerNotFoundException,
    AppTokenException,
    ServiceNotFoundException,
    AppAuthGuidException,
    AppVersionException,
    SecurityHashWrongException,
    MobileNumberAlreadyInUseException,
    CustomerNotYetActivated,
    IOException;
}

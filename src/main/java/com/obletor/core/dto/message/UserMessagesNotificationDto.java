package com.obletor.core.dto.message;

import lombok.experimental.SuperBuilder;

/**
 * Has no fields and no getters, so an instance carries nothing beyond its type.
 */
@SuperBuilder(toBuilder = true)
public class UserMessagesNotificationDto {
}

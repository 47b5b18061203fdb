package com.pelvorix;

// The notification shown for an ad task.
final class AdNotification {
}

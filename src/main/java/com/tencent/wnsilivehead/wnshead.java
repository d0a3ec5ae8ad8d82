package com.tencent.wnsilivehead;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class wnshead {

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    public interface ForwardReqOrBuilder extends
            MessageLiteOrBuilder {

        long getUid();

        long getTinyid();

        String getA2();
        ByteString
        getA2Bytes();

        int getPlatform();

        String getVersion();
        ByteString
        getVersionBytes();

        ByteString getBusiBuf();

        int getVersionCode();

        int getStreamType();

        String getOriginalId();
        ByteString
        getOriginalIdBytes();

        String getOriginalKey();
        ByteString
        getOriginalKeyBytes();

        int getOriginalIdType();

        int getCodec();

        String getToken();
        ByteString
        getTokenBytes();

        int getTargetEnv();

        java.util.List<AuthInfo>
        getAuthInfoList();
        AuthInfo getAuthInfo(int index);
        int getAuthInfoCount();

        ByteString getClientId();

        int getOriginalKeyType();

        String getRouterEnvName();
        ByteString
        getRouterEnvNameBytes();

        java.util.List<TransInfo>
        getTransInfoList();
        TransInfo getTransInfo(int index);
        int getTransInfoCount();
    }
    public  static final class ForwardReq extends
            GeneratedMessageLite<
                    ForwardReq, ForwardReq.Builder> implements
            ForwardReqOrBuilder {
        private ForwardReq() {
            a2_ = "";
            version_ = "";
            busiBuf_ = ByteString.EMPTY;
            originalId_ = "";
            originalKey_ = "";
            token_ = "";
            authInfo_ = emptyProtobufList();
            clientId_ = ByteString.EMPTY;
            routerEnvName_ = "";
            transInfo_ = emptyProtobufList();
        }
        public static final int UID_FIELD_NUMBER = 1;
        public long uid_;
        @Override
        public long getUid() {
            return uid_;
        }
        private void setUid(long value) {

            uid_ = value;
        }
        private void clearUid() {

            uid_ = 0L;
        }

        public static final int TINYID_FIELD_NUMBER = 2;
        public long tinyid_;
        @Override
        public long getTinyid() {
            return tinyid_;
        }
        private void setTinyid(long value) {

            tinyid_ = value;
        }
        private void clearTinyid() {

            tinyid_ = 0L;
        }

        public static final int A2_FIELD_NUMBER = 3;
        public String a2_;
        @Override
        public String getA2() {
            return a2_;
        }
        @Override
        public ByteString
        getA2Bytes() {
            return ByteString.copyFromUtf8(a2_);
        }
        private void setA2(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            a2_ = value;
        }
        private void clearA2() {

            a2_ = getDefaultInstance().getA2();
        }
        private void setA2Bytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            a2_ = value.toStringUtf8();

        }

        public static final int PLATFORM_FIELD_NUMBER = 4;
        public int platform_;
        @Override
        public int getPlatform() {
            return platform_;
        }
        private void setPlatform(int value) {
            platform_ = value;
        }
        private void clearPlatform() {

            platform_ = 0;
        }

        public static final int VERSION_FIELD_NUMBER = 5;
        public String version_;
        @Override
        public String getVersion() {
            return version_;
        }
        @Override
        public ByteString
        getVersionBytes() {
            return ByteString.copyFromUtf8(version_);
        }
        private void setVersion(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            version_ = value;
        }
        private void clearVersion() {

            version_ = getDefaultInstance().getVersion();
        }
        private void setVersionBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            version_ = value.toStringUtf8();

        }

        public static final int BUSI_BUF_FIELD_NUMBER = 6;
        public ByteString busiBuf_;
        @Override
        public ByteString getBusiBuf() {
            return busiBuf_;
        }
        private void setBusiBuf(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }

            busiBuf_ = value;
        }
        private void clearBusiBuf() {

            busiBuf_ = getDefaultInstance().getBusiBuf();
        }

        public static final int VERSION_CODE_FIELD_NUMBER = 7;
        public int versionCode_;
        @Override
        public int getVersionCode() {
            return versionCode_;
        }
        private void setVersionCode(int value) {

            versionCode_ = value;
        }
        private void clearVersionCode() {

            versionCode_ = 0;
        }

        public static final int STREAM_TYPE_FIELD_NUMBER = 8;
        public int streamType_;
        @Override
        public int getStreamType() {
            return streamType_;
        }
        private void setStreamType(int value) {
            streamType_ = value;
        }
        private void clearStreamType() {

            streamType_ = 0;
        }

        public static final int ORIGINAL_ID_FIELD_NUMBER = 9;
        public String originalId_;
        @Override
        public String getOriginalId() {
            return originalId_;
        }
        @Override
        public ByteString
        getOriginalIdBytes() {
            return ByteString.copyFromUtf8(originalId_);
        }
        private void setOriginalId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            originalId_ = value;
        }
        private void clearOriginalId() {

            originalId_ = getDefaultInstance().getOriginalId();
        }
        private void setOriginalIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            originalId_ = value.toStringUtf8();

        }

        public static final int ORIGINAL_KEY_FIELD_NUMBER = 10;
        public String originalKey_;
        @Override
        public String getOriginalKey() {
            return originalKey_;
        }
        @Override
        public ByteString
        getOriginalKeyBytes() {
            return ByteString.copyFromUtf8(originalKey_);
        }
        private void setOriginalKey(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            originalKey_ = value;
        }
        private void clearOriginalKey() {

            originalKey_ = getDefaultInstance().getOriginalKey();
        }
        private void setOriginalKeyBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            originalKey_ = value.toStringUtf8();

        }

        public static final int ORIGINAL_ID_TYPE_FIELD_NUMBER = 11;
        public int originalIdType_;
        @Override
        public int getOriginalIdType() {
            return originalIdType_;
        }
        private void setOriginalIdType(int value) {

            originalIdType_ = value;
        }
        private void clearOriginalIdType() {

            originalIdType_ = 0;
        }

        public static final int CODEC_FIELD_NUMBER = 12;
        public int codec_;
        @Override
        public int getCodec() {
            return codec_;
        }
        private void setCodec(int value) {

            codec_ = value;
        }
        private void clearCodec() {

            codec_ = 0;
        }

        public static final int TOKEN_FIELD_NUMBER = 13;
        public String token_;
        @Override
        public String getToken() {
            return token_;
        }
        @Override
        public ByteString
        getTokenBytes() {
            return ByteString.copyFromUtf8(token_);
        }
        private void setToken(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            token_ = value;
        }
        private void clearToken() {

            token_ = getDefaultInstance().getToken();
        }
        private void setTokenBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            token_ = value.toStringUtf8();

        }

        public static final int TARGET_ENV_FIELD_NUMBER = 14;
        public int targetEnv_;
        @Override
        public int getTargetEnv() {
            return targetEnv_;
        }
        private void setTargetEnv(int value) {

            targetEnv_ = value;
        }
        private void clearTargetEnv() {

            targetEnv_ = 0;
        }

        public static final int AUTHINFO_FIELD_NUMBER = 15;
        public Internal.ProtobufList<AuthInfo> authInfo_;
        @Override
        public java.util.List<AuthInfo> getAuthInfoList() {
            return authInfo_;
        }
        public java.util.List<? extends AuthInfoOrBuilder>
        getAuthInfoOrBuilderList() {
            return authInfo_;
        }
        @Override
        public int getAuthInfoCount() {
            return authInfo_.size();
        }
        @Override
        public AuthInfo getAuthInfo(int index) {
            return authInfo_.get(index);
        }
        public AuthInfoOrBuilder getAuthInfoOrBuilder(
                int index) {
            return authInfo_.get(index);
        }
        private void ensureAuthInfoIsMutable() {
            if (!authInfo_.isModifiable()) {
                authInfo_ =
                        mutableCopy(authInfo_);
            }
        }

        private void setAuthInfo(
                int index, AuthInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureAuthInfoIsMutable();
            authInfo_.set(index, value);
        }
        private void setAuthInfo(
                int index, AuthInfo.Builder builderForValue) {
            ensureAuthInfoIsMutable();
            authInfo_.set(index, builderForValue.build());
        }
        private void addAuthInfo(AuthInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureAuthInfoIsMutable();
            authInfo_.add(value);
        }
        private void addAuthInfo(
                int index, AuthInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureAuthInfoIsMutable();
            authInfo_.add(index, value);
        }
        private void addAuthInfo(
                AuthInfo.Builder builderForValue) {
            ensureAuthInfoIsMutable();
            authInfo_.add(builderForValue.build());
        }
        private void addAuthInfo(
                int index, AuthInfo.Builder builderForValue) {
            ensureAuthInfoIsMutable();
            authInfo_.add(index, builderForValue.build());
        }
        private void addAllAuthInfo(
                Iterable<? extends AuthInfo> values) {
            ensureAuthInfoIsMutable();
            AbstractMessageLite.addAll(
                    values, authInfo_);
        }
        private void clearAuthInfo() {
            authInfo_ = emptyProtobufList();
        }
        private void removeAuthInfo(int index) {
            ensureAuthInfoIsMutable();
            authInfo_.remove(index);
        }

        public static final int CLIENT_ID_FIELD_NUMBER = 16;
        public ByteString clientId_;
        @Override
        public ByteString getClientId() {
            return clientId_;
        }
        private void setClientId(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }

            clientId_ = value;
        }
        private void clearClientId() {

            clientId_ = getDefaultInstance().getClientId();
        }

        public static final int ORIGINAL_KEY_TYPE_FIELD_NUMBER = 17;
        public int originalKeyType_;
        @Override
        public int getOriginalKeyType() {
            return originalKeyType_;
        }
        private void setOriginalKeyType(int value) {

            originalKeyType_ = value;
        }
        private void clearOriginalKeyType() {

            originalKeyType_ = 0;
        }

        public static final int ROUTER_ENV_NAME_FIELD_NUMBER = 18;
        public String routerEnvName_;
        @Override
        public String getRouterEnvName() {
            return routerEnvName_;
        }
        @Override
        public ByteString
        getRouterEnvNameBytes() {
            return ByteString.copyFromUtf8(routerEnvName_);
        }
        private void setRouterEnvName(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            routerEnvName_ = value;
        }
        private void clearRouterEnvName() {

            routerEnvName_ = getDefaultInstance().getRouterEnvName();
        }
        private void setRouterEnvNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            routerEnvName_ = value.toStringUtf8();

        }

        public static final int TRANS_INFO_FIELD_NUMBER = 19;
        public Internal.ProtobufList<TransInfo> transInfo_;
        @Override
        public java.util.List<TransInfo> getTransInfoList() {
            return transInfo_;
        }
        public java.util.List<? extends TransInfoOrBuilder>
        getTransInfoOrBuilderList() {
            return transInfo_;
        }
        @Override
        public int getTransInfoCount() {
            return transInfo_.size();
        }
        @Override
        public TransInfo getTransInfo(int index) {
            return transInfo_.get(index);
        }
        public TransInfoOrBuilder getTransInfoOrBuilder(
                int index) {
            return transInfo_.get(index);
        }
        private void ensureTransInfoIsMutable() {
            if (!transInfo_.isModifiable()) {
                transInfo_ =
                        mutableCopy(transInfo_);
            }
        }

        private void setTransInfo(
                int index, TransInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureTransInfoIsMutable();
            transInfo_.set(index, value);
        }
        private void setTransInfo(
                int index, TransInfo.Builder builderForValue) {
            ensureTransInfoIsMutable();
            transInfo_.set(index, builderForValue.build());
        }
        private void addTransInfo(TransInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureTransInfoIsMutable();
            transInfo_.add(value);
        }
        private void addTransInfo(
                int index, TransInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureTransInfoIsMutable();
            transInfo_.add(index, value);
        }
        private void addTransInfo(
                TransInfo.Builder builderForValue) {
            ensureTransInfoIsMutable();
            transInfo_.add(builderForValue.build());
        }
        private void addTransInfo(
                int index, TransInfo.Builder builderForValue) {
            ensureTransInfoIsMutable();
            transInfo_.add(index, builderForValue.build());
        }
        private void addAllTransInfo(
                Iterable<? extends TransInfo> values) {
            ensureTransInfoIsMutable();
            AbstractMessageLite.addAll(
                    values, transInfo_);
        }
        private void clearTransInfo() {
            transInfo_ = emptyProtobufList();
        }
        private void removeTransInfo(int index) {
            ensureTransInfoIsMutable();
            transInfo_.remove(index);
        }

        public static ForwardReq parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ForwardReq parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ForwardReq parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ForwardReq parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ForwardReq parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ForwardReq parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ForwardReq parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ForwardReq parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ForwardReq parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ForwardReq parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ForwardReq parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ForwardReq parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ForwardReq prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ForwardReq, Builder> implements
                ForwardReqOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public long getUid() {
                return instance.getUid();
            }
            public Builder setUid(long value) {
                copyOnWrite();
                instance.setUid(value);
                return this;
            }
            public Builder clearUid() {
                copyOnWrite();
                instance.clearUid();
                return this;
            }

            @Override
            public long getTinyid() {
                return instance.getTinyid();
            }
            public Builder setTinyid(long value) {
                copyOnWrite();
                instance.setTinyid(value);
                return this;
            }
            public Builder clearTinyid() {
                copyOnWrite();
                instance.clearTinyid();
                return this;
            }

            @Override
            public String getA2() {
                return instance.getA2();
            }
            @Override
            public ByteString
            getA2Bytes() {
                return instance.getA2Bytes();
            }
            public Builder setA2(
                    String value) {
                copyOnWrite();
                instance.setA2(value);
                return this;
            }
            public Builder clearA2() {
                copyOnWrite();
                instance.clearA2();
                return this;
            }
            public Builder setA2Bytes(
                    ByteString value) {
                copyOnWrite();
                instance.setA2Bytes(value);
                return this;
            }

            @Override
            public int getPlatform() {
                return instance.getPlatform();
            }
            public Builder setPlatform(int value) {
                copyOnWrite();
                instance.setPlatform(value);
                return this;
            }
            public Builder clearPlatform() {
                copyOnWrite();
                instance.clearPlatform();
                return this;
            }

            @Override
            public String getVersion() {
                return instance.getVersion();
            }
            @Override
            public ByteString
            getVersionBytes() {
                return instance.getVersionBytes();
            }
            public Builder setVersion(
                    String value) {
                copyOnWrite();
                instance.setVersion(value);
                return this;
            }
            public Builder clearVersion() {
                copyOnWrite();
                instance.clearVersion();
                return this;
            }
            public Builder setVersionBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setVersionBytes(value);
                return this;
            }

            @Override
            public ByteString getBusiBuf() {
                return instance.getBusiBuf();
            }
            public Builder setBusiBuf(ByteString value) {
                copyOnWrite();
                instance.setBusiBuf(value);
                return this;
            }
            public Builder clearBusiBuf() {
                copyOnWrite();
                instance.clearBusiBuf();
                return this;
            }

            @Override
            public int getVersionCode() {
                return instance.getVersionCode();
            }
            public Builder setVersionCode(int value) {
                copyOnWrite();
                instance.setVersionCode(value);
                return this;
            }
            public Builder clearVersionCode() {
                copyOnWrite();
                instance.clearVersionCode();
                return this;
            }

            @Override
            public int getStreamType() {
                return instance.getStreamType();
            }
            public Builder setStreamType(int value) {
                copyOnWrite();
                instance.setStreamType(value);
                return this;
            }
            public Builder clearStreamType() {
                copyOnWrite();
                instance.clearStreamType();
                return this;
            }

            @Override
            public String getOriginalId() {
                return instance.getOriginalId();
            }
            @Override
            public ByteString
            getOriginalIdBytes() {
                return instance.getOriginalIdBytes();
            }
            public Builder setOriginalId(
                    String value) {
                copyOnWrite();
                instance.setOriginalId(value);
                return this;
            }
            public Builder clearOriginalId() {
                copyOnWrite();
                instance.clearOriginalId();
                return this;
            }
            public Builder setOriginalIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setOriginalIdBytes(value);
                return this;
            }

            @Override
            public String getOriginalKey() {
                return instance.getOriginalKey();
            }
            @Override
            public ByteString
            getOriginalKeyBytes() {
                return instance.getOriginalKeyBytes();
            }
            public Builder setOriginalKey(
                    String value) {
                copyOnWrite();
                instance.setOriginalKey(value);
                return this;
            }
            public Builder clearOriginalKey() {
                copyOnWrite();
                instance.clearOriginalKey();
                return this;
            }
            public Builder setOriginalKeyBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setOriginalKeyBytes(value);
                return this;
            }

            @Override
            public int getOriginalIdType() {
                return instance.getOriginalIdType();
            }
            public Builder setOriginalIdType(int value) {
                copyOnWrite();
                instance.setOriginalIdType(value);
                return this;
            }
            public Builder clearOriginalIdType() {
                copyOnWrite();
                instance.clearOriginalIdType();
                return this;
            }

            @Override
            public int getCodec() {
                return instance.getCodec();
            }
            public Builder setCodec(int value) {
                copyOnWrite();
                instance.setCodec(value);
                return this;
            }
            public Builder clearCodec() {
                copyOnWrite();
                instance.clearCodec();
                return this;
            }

            @Override
            public String getToken() {
                return instance.getToken();
            }
            @Override
            public ByteString
            getTokenBytes() {
                return instance.getTokenBytes();
            }
            public Builder setToken(
                    String value) {
                copyOnWrite();
                instance.setToken(value);
                return this;
            }
            public Builder clearToken() {
                copyOnWrite();
                instance.clearToken();
                return this;
            }
            public Builder setTokenBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setTokenBytes(value);
                return this;
            }

            @Override
            public int getTargetEnv() {
                return instance.getTargetEnv();
            }
            public Builder setTargetEnv(int value) {
                copyOnWrite();
                instance.setTargetEnv(value);
                return this;
            }
            public Builder clearTargetEnv() {
                copyOnWrite();
                instance.clearTargetEnv();
                return this;
            }

            @Override
            public java.util.List<AuthInfo> getAuthInfoList() {
                return java.util.Collections.unmodifiableList(
                        instance.getAuthInfoList());
            }
            @Override
            public int getAuthInfoCount() {
                return instance.getAuthInfoCount();
            }
            @Override
            public AuthInfo getAuthInfo(int index) {
                return instance.getAuthInfo(index);
            }
            public Builder setAuthInfo(
                    int index, AuthInfo value) {
                copyOnWrite();
                instance.setAuthInfo(index, value);
                return this;
            }
            public Builder setAuthInfo(
                    int index, AuthInfo.Builder builderForValue) {
                copyOnWrite();
                instance.setAuthInfo(index, builderForValue);
                return this;
            }
            public Builder addAuthInfo(AuthInfo value) {
                copyOnWrite();
                instance.addAuthInfo(value);
                return this;
            }
            public Builder addAuthInfo(
                    int index, AuthInfo value) {
                copyOnWrite();
                instance.addAuthInfo(index, value);
                return this;
            }
            public Builder addAuthInfo(
                    AuthInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addAuthInfo(builderForValue);
                return this;
            }
            public Builder addAuthInfo(
                    int index, AuthInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addAuthInfo(index, builderForValue);
                return this;
            }
            public Builder addAllAuthInfo(
                    Iterable<? extends AuthInfo> values) {
                copyOnWrite();
                instance.addAllAuthInfo(values);
                return this;
            }
            public Builder clearAuthInfo() {
                copyOnWrite();
                instance.clearAuthInfo();
                return this;
            }
            public Builder removeAuthInfo(int index) {
                copyOnWrite();
                instance.removeAuthInfo(index);
                return this;
            }

            @Override
            public ByteString getClientId() {
                return instance.getClientId();
            }
            public Builder setClientId(ByteString value) {
                copyOnWrite();
                instance.setClientId(value);
                return this;
            }
            public Builder clearClientId() {
                copyOnWrite();
                instance.clearClientId();
                return this;
            }

            @Override
            public int getOriginalKeyType() {
                return instance.getOriginalKeyType();
            }
            public Builder setOriginalKeyType(int value) {
                copyOnWrite();
                instance.setOriginalKeyType(value);
                return this;
            }
            public Builder clearOriginalKeyType() {
                copyOnWrite();
                instance.clearOriginalKeyType();
                return this;
            }

            @Override
            public String getRouterEnvName() {
                return instance.getRouterEnvName();
            }
            @Override
            public ByteString
            getRouterEnvNameBytes() {
                return instance.getRouterEnvNameBytes();
            }
            public Builder setRouterEnvName(
                    String value) {
                copyOnWrite();
                instance.setRouterEnvName(value);
                return this;
            }
            public Builder clearRouterEnvName() {
                copyOnWrite();
                instance.clearRouterEnvName();
                return this;
            }
            public Builder setRouterEnvNameBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setRouterEnvNameBytes(value);
                return this;
            }

            @Override
            public java.util.List<TransInfo> getTransInfoList() {
                return java.util.Collections.unmodifiableList(
                        instance.getTransInfoList());
            }
            @Override
            public int getTransInfoCount() {
                return instance.getTransInfoCount();
            }
            @Override
            public TransInfo getTransInfo(int index) {
                return instance.getTransInfo(index);
            }
            public Builder setTransInfo(
                    int index, TransInfo value) {
                copyOnWrite();
                instance.setTransInfo(index, value);
                return this;
            }
            public Builder setTransInfo(
                    int index, TransInfo.Builder builderForValue) {
                copyOnWrite();
                instance.setTransInfo(index, builderForValue);
                return this;
            }
            public Builder addTransInfo(TransInfo value) {
                copyOnWrite();
                instance.addTransInfo(value);
                return this;
            }
            public Builder addTransInfo(
                    int index, TransInfo value) {
                copyOnWrite();
                instance.addTransInfo(index, value);
                return this;
            }
            public Builder addTransInfo(
                    TransInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addTransInfo(builderForValue);
                return this;
            }
            public Builder addTransInfo(
                    int index, TransInfo.Builder builderForValue) {
                copyOnWrite();
                instance.addTransInfo(index, builderForValue);
                return this;
            }
            public Builder addAllTransInfo(
                    Iterable<? extends TransInfo> values) {
                copyOnWrite();
                instance.addAllTransInfo(values);
                return this;
            }
            public Builder clearTransInfo() {
                copyOnWrite();
                instance.clearTransInfo();
                return this;
            }
            public Builder removeTransInfo(int index) {
                copyOnWrite();
                instance.removeTransInfo(index);
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ForwardReq();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "uid_",
                            "tinyid_",
                            "a2_",
                            "platform_",
                            "version_",
                            "busiBuf_",
                            "versionCode_",
                            "streamType_",
                            "originalId_",
                            "originalKey_",
                            "originalIdType_",
                            "codec_",
                            "token_",
                            "targetEnv_",
                            "authInfo_",
                            AuthInfo.class,
                            "clientId_",
                            "originalKeyType_",
                            "routerEnvName_",
                            "transInfo_",
                            TransInfo.class,
                    };
                    // Encoded field layout read by the protobuf runtime
                    String info =
                            "\u0000\u0013\u0000\u0000\u0001\u0013\u0013\u0000\u0002\u0000\u0001\u0003\u0002\u0003" +
                                    "\u0003\u0208\u0004\u000b\u0005\u0208\u0006\n\u0007\u000b\b\u000b\t\u0208\n\u0208\u000b\u000b" +
                                    "\f\u000b\r\u0208\u000e\u000b\u000f\u001b\u0010\n\u0011\u000b\u0012\u0208\u0013\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<ForwardReq> parser = PARSER;
                    if (parser == null) {
                        synchronized (ForwardReq.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<ForwardReq>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        public static final ForwardReq DEFAULT_INSTANCE;
        static {
            ForwardReq defaultInstance = new ForwardReq();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    ForwardReq.class, defaultInstance);
        }

        public static ForwardReq getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static volatile com.google.protobuf.Parser<ForwardReq> PARSER;

        public static com.google.protobuf.Parser<ForwardReq> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface AuthInfoOrBuilder extends
            MessageLiteOrBuilder {

        String getOriginalId();
        ByteString
        getOriginalIdBytes();

        String getOriginalKey();
        ByteString
        getOriginalKeyBytes();

        int getOriginalIdType();
    }
    public  static final class AuthInfo extends
            GeneratedMessageLite<
                    AuthInfo, AuthInfo.Builder> implements
            AuthInfoOrBuilder {
        private AuthInfo() {
            originalId_ = "";
            originalKey_ = "";
        }
        public static final int ORIGINAL_ID_FIELD_NUMBER = 1;
        public String originalId_;
        @Override
        public String getOriginalId() {
            return originalId_;
        }
        @Override
        public ByteString
        getOriginalIdBytes() {
            return ByteString.copyFromUtf8(originalId_);
        }
        private void setOriginalId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            originalId_ = value;
        }
        private void clearOriginalId() {

            originalId_ = getDefaultInstance().getOriginalId();
        }
        private void setOriginalIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            originalId_ = value.toStringUtf8();

        }

        public static final int ORIGINAL_KEY_FIELD_NUMBER = 2;
        public String originalKey_;
        @Override
        public String getOriginalKey() {
            return originalKey_;
        }
        @Override
        public ByteString
        getOriginalKeyBytes() {
            return ByteString.copyFromUtf8(originalKey_);
        }
        private void setOriginalKey(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            originalKey_ = value;
        }
        private void clearOriginalKey() {

            originalKey_ = getDefaultInstance().getOriginalKey();
        }
        private void setOriginalKeyBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            originalKey_ = value.toStringUtf8();

        }

        public static final int ORIGINAL_ID_TYPE_FIELD_NUMBER = 3;
        public int originalIdType_;
        @Override
        public int getOriginalIdType() {
            return originalIdType_;
        }
        private void setOriginalIdType(int value) {

            originalIdType_ = value;
        }
        private void clearOriginalIdType() {

            originalIdType_ = 0;
        }

        public static AuthInfo parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AuthInfo parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AuthInfo parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AuthInfo parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AuthInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AuthInfo parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AuthInfo parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AuthInfo parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AuthInfo parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static AuthInfo parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AuthInfo parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AuthInfo parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(AuthInfo prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        AuthInfo, Builder> implements
                AuthInfoOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public String getOriginalId() {
                return instance.getOriginalId();
            }
            @Override
            public ByteString
            getOriginalIdBytes() {
                return instance.getOriginalIdBytes();
            }
            public Builder setOriginalId(
                    String value) {
                copyOnWrite();
                instance.setOriginalId(value);
                return this;
            }
            public Builder clearOriginalId() {
                copyOnWrite();
                instance.clearOriginalId();
                return this;
            }
            public Builder setOriginalIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setOriginalIdBytes(value);
                return this;
            }

            @Override
            public String getOriginalKey() {
                return instance.getOriginalKey();
            }
            @Override
            public ByteString
            getOriginalKeyBytes() {
                return instance.getOriginalKeyBytes();
            }
            public Builder setOriginalKey(
                    String value) {
                copyOnWrite();
                instance.setOriginalKey(value);
                return this;
            }
            public Builder clearOriginalKey() {
                copyOnWrite();
                instance.clearOriginalKey();
                return this;
            }
            public Builder setOriginalKeyBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setOriginalKeyBytes(value);
                return this;
            }

            @Override
            public int getOriginalIdType() {
                return instance.getOriginalIdType();
            }
            public Builder setOriginalIdType(int value) {
                copyOnWrite();
                instance.setOriginalIdType(value);
                return this;
            }
            public Builder clearOriginalIdType() {
                copyOnWrite();
                instance.clearOriginalIdType();
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new AuthInfo();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "originalId_",
                            "originalKey_",
                            "originalIdType_",
                    };
                    // Encoded field layout read by the protobuf runtime
                    String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208" +
                                    "\u0003\u000b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<AuthInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (AuthInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<AuthInfo>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        public static final AuthInfo DEFAULT_INSTANCE;
        static {
            AuthInfo defaultInstance = new AuthInfo();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    AuthInfo.class, defaultInstance);
        }

        public static AuthInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static volatile com.google.protobuf.Parser<AuthInfo> PARSER;

        public static com.google.protobuf.Parser<AuthInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface ForwardRspOrBuilder extends
            MessageLiteOrBuilder {

        int getProxyCode();

        String getErrMsg();
        ByteString
        getErrMsgBytes();

        ByteString getBusiBuf();

        int getReport();

        int getStreamType();

        int getBusiErrorCode();

        String getBusiErrorMsg();
        ByteString
        getBusiErrorMsgBytes();
    }
    public  static final class ForwardRsp extends
            GeneratedMessageLite<
                    ForwardRsp, ForwardRsp.Builder> implements
            ForwardRspOrBuilder {
        private ForwardRsp() {
            errMsg_ = "";
            busiBuf_ = ByteString.EMPTY;
            busiErrorMsg_ = "";
        }
        public static final int PROXY_CODE_FIELD_NUMBER = 1;
        public int proxyCode_;
        @Override
        public int getProxyCode() {
            return proxyCode_;
        }
        private void setProxyCode(int value) {

            proxyCode_ = value;
        }
        private void clearProxyCode() {

            proxyCode_ = 0;
        }

        public static final int ERR_MSG_FIELD_NUMBER = 2;
        public String errMsg_;
        @Override
        public String getErrMsg() {
            return errMsg_;
        }
        @Override
        public ByteString
        getErrMsgBytes() {
            return ByteString.copyFromUtf8(errMsg_);
        }
        private void setErrMsg(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            errMsg_ = value;
        }
        private void clearErrMsg() {

            errMsg_ = getDefaultInstance().getErrMsg();
        }
        private void setErrMsgBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            errMsg_ = value.toStringUtf8();

        }

        public static final int BUSI_BUF_FIELD_NUMBER = 3;
        public ByteString busiBuf_;
        @Override
        public ByteString getBusiBuf() {
            return busiBuf_;
        }
        private void setBusiBuf(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }

            busiBuf_ = value;
        }
        private void clearBusiBuf() {

            busiBuf_ = getDefaultInstance().getBusiBuf();
        }

        public static final int REPORT_FIELD_NUMBER = 4;
        public int report_;
        @Override
        public int getReport() {
            return report_;
        }
        private void setReport(int value) {

            report_ = value;
        }
        private void clearReport() {

            report_ = 0;
        }

        public static final int STREAM_TYPE_FIELD_NUMBER = 5;
        public int streamType_;
        @Override
        public int getStreamType() {
            return streamType_;
        }
        private void setStreamType(int value) {

            streamType_ = value;
        }
        private void clearStreamType() {

            streamType_ = 0;
        }

        public static final int BUSI_ERROR_CODE_FIELD_NUMBER = 6;
        public int busiErrorCode_;
        @Override
        public int getBusiErrorCode() {
            return busiErrorCode_;
        }
        private void setBusiErrorCode(int value) {

            busiErrorCode_ = value;
        }
        private void clearBusiErrorCode() {

            busiErrorCode_ = 0;
        }

        public static final int BUSI_ERROR_MSG_FIELD_NUMBER = 7;
        public String busiErrorMsg_;
        @Override
        public String getBusiErrorMsg() {
            return busiErrorMsg_;
        }
        @Override
        public ByteString
        getBusiErrorMsgBytes() {
            return ByteString.copyFromUtf8(busiErrorMsg_);
        }
        private void setBusiErrorMsg(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            busiErrorMsg_ = value;
        }
        private void clearBusiErrorMsg() {

            busiErrorMsg_ = getDefaultInstance().getBusiErrorMsg();
        }
        private void setBusiErrorMsgBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            busiErrorMsg_ = value.toStringUtf8();

        }

        public static ForwardRsp parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ForwardRsp parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ForwardRsp parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ForwardRsp parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ForwardRsp parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ForwardRsp parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ForwardRsp parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ForwardRsp parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ForwardRsp parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ForwardRsp parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ForwardRsp parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ForwardRsp parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ForwardRsp prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ForwardRsp, Builder> implements
                ForwardRspOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public int getProxyCode() {
                return instance.getProxyCode();
            }
            public Builder setProxyCode(int value) {
                copyOnWrite();
                instance.setProxyCode(value);
                return this;
            }
            public Builder clearProxyCode() {
                copyOnWrite();
                instance.clearProxyCode();
                return this;
            }

            @Override
            public String getErrMsg() {
                return instance.getErrMsg();
            }
            @Override
            public ByteString
            getErrMsgBytes() {
                return instance.getErrMsgBytes();
            }
            public Builder setErrMsg(
                    String value) {
                copyOnWrite();
                instance.setErrMsg(value);
                return this;
            }
            public Builder clearErrMsg() {
                copyOnWrite();
                instance.clearErrMsg();
                return this;
            }
            public Builder setErrMsgBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setErrMsgBytes(value);
                return this;
            }

            @Override
            public ByteString getBusiBuf() {
                return instance.getBusiBuf();
            }
            public Builder setBusiBuf(ByteString value) {
                copyOnWrite();
                instance.setBusiBuf(value);
                return this;
            }
            public Builder clearBusiBuf() {
                copyOnWrite();
                instance.clearBusiBuf();
                return this;
            }

            @Override
            public int getReport() {
                return instance.getReport();
            }
            public Builder setReport(int value) {
                copyOnWrite();
                instance.setReport(value);
                return this;
            }
            public Builder clearReport() {
                copyOnWrite();
                instance.clearReport();
                return this;
            }

            @Override
            public int getStreamType() {
                return instance.getStreamType();
            }
            public Builder setStreamType(int value) {
                copyOnWrite();
                instance.setStreamType(value);
                return this;
            }
            public Builder clearStreamType() {
                copyOnWrite();
                instance.clearStreamType();
                return this;
            }

            @Override
            public int getBusiErrorCode() {
                return instance.getBusiErrorCode();
            }
            public Builder setBusiErrorCode(int value) {
                copyOnWrite();
                instance.setBusiErrorCode(value);
                return this;
            }
            public Builder clearBusiErrorCode() {
                copyOnWrite();
                instance.clearBusiErrorCode();
                return this;
            }

            @Override
            public String getBusiErrorMsg() {
                return instance.getBusiErrorMsg();
            }
            @Override
            public ByteString
            getBusiErrorMsgBytes() {
                return instance.getBusiErrorMsgBytes();
            }
            public Builder setBusiErrorMsg(
                    String value) {
                copyOnWrite();
                instance.setBusiErrorMsg(value);
                return this;
            }
            public Builder clearBusiErrorMsg() {
                copyOnWrite();
                instance.clearBusiErrorMsg();
                return this;
            }
            public Builder setBusiErrorMsgBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setBusiErrorMsgBytes(value);
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ForwardRsp();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "proxyCode_",
                            "errMsg_",
                            "busiBuf_",
                            "report_",
                            "streamType_",
                            "busiErrorCode_",
                            "busiErrorMsg_",
                    };
                    // Encoded field layout read by the protobuf runtime
                    String info =
                            "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\u000b\u0002\u0208" +
                                    "\u0003\n\u0004\u000b\u0005\u000b\u0006\u000b\u0007\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<ForwardRsp> parser = PARSER;
                    if (parser == null) {
                        synchronized (ForwardRsp.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<ForwardRsp>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        public static final ForwardRsp DEFAULT_INSTANCE;
        static {
            ForwardRsp defaultInstance = new ForwardRsp();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    ForwardRsp.class, defaultInstance);
        }

        public static ForwardRsp getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static volatile com.google.protobuf.Parser<ForwardRsp> PARSER;

        public static com.google.protobuf.Parser<ForwardRsp> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface TransInfoOrBuilder extends
            MessageLiteOrBuilder {

        String getKey();
        ByteString
        getKeyBytes();

        String getValue();
        ByteString
        getValueBytes();
    }
    public  static final class TransInfo extends
            GeneratedMessageLite<
                    TransInfo, TransInfo.Builder> implements
            TransInfoOrBuilder {
        private TransInfo() {
            key_ = "";
            value_ = "";
        }
        public static final int KEY_FIELD_NUMBER = 1;
        public String key_;
        @Override
        public String getKey() {
            return key_;
        }
        @Override
        public ByteString
        getKeyBytes() {
            return ByteString.copyFromUtf8(key_);
        }
        private void setKey(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            key_ = value;
        }
        private void clearKey() {

            key_ = getDefaultInstance().getKey();
        }
        private void setKeyBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            key_ = value.toStringUtf8();

        }

        public static final int VALUE_FIELD_NUMBER = 2;
        public String value_;
        @Override
        public String getValue() {
            return value_;
        }
        @Override
        public ByteString
        getValueBytes() {
            return ByteString.copyFromUtf8(value_);
        }
        private void setValue(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            value_ = value;
        }
        private void clearValue() {

            value_ = getDefaultInstance().getValue();
        }
        private void setValueBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            value_ = value.toStringUtf8();

        }

        public static TransInfo parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static TransInfo parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static TransInfo parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static TransInfo parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static TransInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static TransInfo parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static TransInfo parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static TransInfo parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static TransInfo parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static TransInfo parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static TransInfo parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static TransInfo parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(TransInfo prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        TransInfo, Builder> implements
                TransInfoOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public String getKey() {
                return instance.getKey();
            }
            @Override
            public ByteString
            getKeyBytes() {
                return instance.getKeyBytes();
            }
            public Builder setKey(
                    String value) {
                copyOnWrite();
                instance.setKey(value);
                return this;
            }
            public Builder clearKey() {
                copyOnWrite();
                instance.clearKey();
                return this;
            }
            public Builder setKeyBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setKeyBytes(value);
                return this;
            }

            @Override
            public String getValue() {
                return instance.getValue();
            }
            @Override
            public ByteString
            getValueBytes() {
                return instance.getValueBytes();
            }
            public Builder setValue(
                    String value) {
                copyOnWrite();
                instance.setValue(value);
                return this;
            }
            public Builder clearValue() {
                copyOnWrite();
                instance.clearValue();
                return this;
            }
            public Builder setValueBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setValueBytes(value);
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new TransInfo();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "key_",
                            "value_",
                    };
                    // Encoded field layout read by the protobuf runtime
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<TransInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (TransInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<TransInfo>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        public static final TransInfo DEFAULT_INSTANCE;
        static {
            TransInfo defaultInstance = new TransInfo();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    TransInfo.class, defaultInstance);
        }

        public static TransInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static volatile com.google.protobuf.Parser<TransInfo> PARSER;

        public static com.google.protobuf.Parser<TransInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
